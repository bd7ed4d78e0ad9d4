// Stand-in for QuickBlox's SDK (not served): the dialog types that the chat cache reads.
package com.quickblox.chat.model;

public enum QBDialogType {

    GROUP(2),
    PRIVATE(3);

    private final int code;

    QBDialogType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
