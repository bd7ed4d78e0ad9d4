/*
 * Retrofit interface for the animations API: a paged pack listing filtered by category, the top
 * packs, and a single animation by id.
 */
package org.telegram.Animations.rest.service;

import org.telegram.Animations.model.Animation;
import org.telegram.Animations.rest.service.responses.GetAnimationsResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

public interface ApiService {

    /**
     * A void return with a Callback makes each call asynchronous, and the result is delivered to
     * the callback.
     */
    @GET("/animation_packs")
    void getAnimations(@Query("offset") int offset, @Query("category") String category, Callback<GetAnimationsResponse> callback);

    @GET("/animation_packs/top")
    void getTopAnimations(Callback<GetAnimationsResponse> callback);

    @GET("/animations/{id}")
    void getAnimation(@Path("id") int id, Callback<Animation> callback);
}
