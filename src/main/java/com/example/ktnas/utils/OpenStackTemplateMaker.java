/*
 * Generic client for one authenticated OpenStack call, where T is the request body type and N is
 * the response type read through the ParameterizedTypeReference given to the constructor. Each
 * execute first gets a token by POSTing password credentials to Keystone auth/tokens?nocatalog and
 * copies X-Subject-Token into X-Auth-Token. It then sends the real request through a newly built
 * RestTemplate whose error handler is OpenStackApiHandler. Neither the token nor the RestTemplate
 * is kept between calls.
 */
package com.example.ktnas.utils;

import com.example.ktnas.OpenStackApiHandler;

import java.util.HashMap;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public class OpenStackTemplateMaker<T, N> {
    /**
     * Used for both the token request and the main request, although only headers are read from
     * the token response.
     */
    private final ParameterizedTypeReference<N> typeOfResponse;

    @Value("${stack.account.email}")
    private static String stackUserName;

    @Value("${stack.account.password}")
    private static String stackUserPassword;

    @Value("${stack.endpoint.keystone}")
    private static String keystoneEndpoint;

    public OpenStackTemplateMaker(ParameterizedTypeReference<N> typeOfResponse) {
        this.typeOfResponse = typeOfResponse;
    }

    /**
     * Unlike OpenStackRestAPIService, it has no scope section and takes two placeholders, user
     * name then password.
     */
    public String getTokenRequest(String stackUserName, String stackUserPassword) {
        String request = "{\"auth\": \n" +
                "\t{\"identity\": \n" +
                "\t\t{\"methods\": [\"password\"],\n" +
                "        \"password\": \n" +
                "\t\t\t{\"user\": \n" +
                "\t\t\t\t{\"domain\": {\"name\": \"Default\"},\n" +
                "\t\t\t\t\"name\": \"%s\",\n" +
                "                \"password\": \"%s\"" +
                "\n\t\t\t\t} \n" +
                "\t\t\t} \n" +
                "\t\t}\n" +
                "\t}\n" +
                "} \n\n";
        return String.format(request, stackUserName, stackUserPassword);
    }

    private String getToken() {
        String request = getTokenRequest(this.stackUserName, this.stackUserPassword);
        String URL = this.keystoneEndpoint + "auth/tokens?nocatalog";
        HttpMethod method = HttpMethod.POST;
        HttpHeaders httpHeaders = makeHeaderforToken();
        // The String body is cast to T without a check; generic erasure lets this pass for any T.
        HttpEntity<T> httpEntity = makeHttpEntity((T) request, httpHeaders);

        RestTemplate restTemplate = makeRestTemplate();
        ResponseEntity<N> responseEntity = restTemplate.exchange(URL, method, httpEntity, typeOfResponse);
        return responseEntity.getHeaders().get("X-Subject-Token").get(0);
    }

    private HttpHeaders makeHeader() {
        String token = getToken();
        MultiValueMap<String, String> headerParams = new LinkedMultiValueMap<>();
        headerParams.add("X-Auth-Token", token);
        headerParams.add("Accept", "application/json");
        headerParams.add("Content-Type", "application/json");
        return new HttpHeaders(headerParams);
    }

    private HttpHeaders makeHeaderforToken() {
        MultiValueMap<String, String> headerParams = new LinkedMultiValueMap<>();
        headerParams.add("Accept", "application/json");
        headerParams.add("Content-Type", "application/json");
        return new HttpHeaders(headerParams);
    }

    private HttpEntity<T> makeHttpEntity(T body, HttpHeaders httpHeaders) {
        return new HttpEntity(body, httpHeaders);
    }

    /**
     * Each call gets a new RestTemplate, so the error handler always applies and no client state
     * is shared.
     */
    private RestTemplate makeRestTemplate() {
        RestTemplate restTemplate = new RestTemplate();
        restTemplate.setErrorHandler(new OpenStackApiHandler());
        return restTemplate;
    }

    public ResponseEntity<N> execute(T body, String URL, HttpMethod method) {
        HttpHeaders httpHeaders = makeHeader();
        HttpEntity<T> httpEntity = makeHttpEntity(body, httpHeaders);

        RestTemplate restTemplate = makeRestTemplate();
        return restTemplate.exchange(URL, method, httpEntity, typeOfResponse);
    }

    /**
     * Placeholders in urlTemplate are filled from the map by name, for example {id} with the key
     * id.
     */
    public ResponseEntity<N> execute(T body, String urlTemplate, HttpMethod method, HashMap<String, String> queryStringHashmap) {
        HttpHeaders httpHeaders = makeHeader();
        HttpEntity<T> httpEntity = makeHttpEntity(body, httpHeaders);

        RestTemplate restTemplate = makeRestTemplate();
        return restTemplate.exchange(urlTemplate, method, httpEntity, typeOfResponse, queryStringHashmap);
    }
}
