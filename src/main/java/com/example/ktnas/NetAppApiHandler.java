/*
 * Turns a failed NetApp call into one exception type: a reply counts as failed only when its
 * status is 4xx or 5xx, and handleError then throws NetAppAPIException with the status and the
 * UTF-8 body.
 */
package com.example.ktnas;

import com.example.ktnas.exception.NetAppAPIException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.springframework.http.client.ClientHttpResponse;
import org.springframework.util.StreamUtils;
import org.springframework.web.client.ResponseErrorHandler;

/**
 * Error handler of the NetApp RestTemplate: an error status becomes a NetAppAPIException.
 */
public class NetAppApiHandler implements ResponseErrorHandler {

    @Override
    public boolean hasError(ClientHttpResponse response) throws IOException {
        return response.getStatusCode().isError();
    }

    @Override
    public void handleError(ClientHttpResponse response) throws IOException {
        // The body is read in full here so that the cluster's own error text ends up in the
        // exception message.
        throw new NetAppAPIException(String.format("NetApp API error %s : %s", response.getStatusCode(),
                StreamUtils.copyToString(response.getBody(), StandardCharsets.UTF_8)));
    }
}
