// Stand-in for QuickBlox's SDK (not served): the signed-in user.
package com.quickblox.users.model;

public class QBUser {

    private Integer id;

    public QBUser(Integer id) {
        this.id = id;
    }

    public Integer getId() {
        return id;
    }
}
