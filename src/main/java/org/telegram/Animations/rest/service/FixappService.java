/*
 * Synchronous Retrofit call that streams a file by archive id, returning the raw Response body
 * unbuffered.
 */
package org.telegram.Animations.rest.service;

import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Streaming;

public interface FixappService {

    @Streaming
    @GET("/files/{archive_id}")
    Response downloadFile(@Path("archive_id") String archiveId);
}
