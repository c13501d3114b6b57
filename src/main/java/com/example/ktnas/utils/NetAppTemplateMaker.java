package com.example.ktnas.utils;

import com.example.ktnas.NetAppApiHandler;

import java.net.MalformedURLException;
import java.util.Base64;
import java.util.Map;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.util.ObjectUtils;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriBuilder;
import org.springframework.web.util.UriComponentsBuilder;

public class NetAppTemplateMaker<T, N> {

    private final String apiId;
    /**
     * Credentials are kept per instance and re-encoded into the Authorization header on every
     * call.
     */
    private final String apiPw;

    private final String ip;

    /**
     * Carries the generic response type so exchange can deserialize into N despite erasure.
     */
    private final ParameterizedTypeReference<N> typeOfResponse;

    // One pooled HTTP client for every call, instead of a new pool per call that is never closed.
    private static final HttpComponentsClientHttpRequestFactory REQUEST_FACTORY = new HttpComponentsClientHttpRequestFactory();


    public NetAppTemplateMaker(ParameterizedTypeReference<N> typeOfResponse, String apiId, String apiPw, String ip) {
        this.typeOfResponse = typeOfResponse;
        this.apiId = apiId;
        this.apiPw = apiPw;
        this.ip = ip;
    }

    private HttpHeaders makeHeader(){

        final HttpHeaders httpHeaders = new HttpHeaders();

        httpHeaders.setContentType(MediaType.APPLICATION_JSON);
        // setBasicAuth with one argument expects credentials that are already Base64-encoded,
        // which getBasicAuth supplies.
        httpHeaders.setBasicAuth(getBasicAuth());

        return httpHeaders;
    }

    private String getBasicAuth(){
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(this.apiId);
        stringBuilder.append(":");
        stringBuilder.append(this.apiPw);

        // Encodes "id:password" from bytes in the platform default charset.
        return Base64.getEncoder().encodeToString(stringBuilder.toString().getBytes());
    }

    private HttpEntity<T> makeHttpEntity(T body, HttpHeaders httpHeaders){
        return new HttpEntity<T>(body,httpHeaders);
    }

    /**
     * A new RestTemplate is made per call, but every instance reuses the static request factory
     * and its connections.
     */
    private RestTemplate makeRestTemplate(){

        RestTemplate restTemplate = new RestTemplate();
        restTemplate.setRequestFactory(REQUEST_FACTORY);
        restTemplate.setErrorHandler(new NetAppApiHandler());

        return restTemplate;
    }

    public ResponseEntity<N> execute(T body, String API_URI, HttpMethod method){
        HttpHeaders httpHeaders = makeHeader();

        HttpEntity<T> httpEntity = makeHttpEntity(body, httpHeaders);

        RestTemplate restTemplate = makeRestTemplate();

        String URL  = getURL(API_URI);

        return restTemplate.exchange(URL, method, httpEntity, typeOfResponse);
    }

    public ResponseEntity<N> execute(T body, String API_URI, HttpMethod method,Map<String,String> queryStringHashmap ){
        HttpHeaders httpHeaders = makeHeader();

        HttpEntity<T> httpEntity = makeHttpEntity(body, httpHeaders);

        RestTemplate restTemplate = makeRestTemplate();

        String URL  = getURL(API_URI);

        // Query parameters are appended after the base URL is formed; an empty or null map leaves
        // the URL unchanged.
        URL = setQueryString(URL, queryStringHashmap);

        return restTemplate.exchange(URL, method, httpEntity, typeOfResponse);
    }

    public ResponseEntity<N> execute(T body, String API_URI, HttpMethod method,Map<String,String> pathParamHashMap, Map<String,String> queryStringHashmap ){
        HttpHeaders httpHeaders = makeHeader();

        HttpEntity<T> httpEntity = makeHttpEntity(body, httpHeaders);

        RestTemplate restTemplate = makeRestTemplate();

        String URL  = getURL(API_URI);

        // Path variables must be expanded before the query string is added, since setPathParam
        // rebuilds the URL from its own template.
        URL= setPathParam(URL, pathParamHashMap);

        URL = setQueryString(URL, queryStringHashmap);

        return restTemplate.exchange(URL, method, httpEntity, typeOfResponse);
    }

    private String setPathParam(String url,Map<String,String> pathParamMap){
        // A null or empty map returns the URL unchanged; otherwise {name} placeholders in the URL
        // are replaced from the map, and a MalformedURLException becomes an
        // IllegalArgumentException.
        if(ObjectUtils.isEmpty(pathParamMap)) return url;

        UriBuilder uriBuilder = UriComponentsBuilder.fromHttpUrl(url);
        String pathParamURL =null;
        try {
            pathParamURL = uriBuilder.build(pathParamMap).toURL().toExternalForm();
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Path Parameter 설정이 잘못되었습니다");
        }
        return pathParamURL;
    }

    private String setQueryString(String url,Map<String,String> queryStringMap){
        if(ObjectUtils.isEmpty(queryStringMap)) return url;

        UriComponentsBuilder uriBuilder = UriComponentsBuilder.fromHttpUrl(url);
        for (Map.Entry<String, String> entry:queryStringMap.entrySet()) {
            uriBuilder.queryParam(entry.getKey(),entry.getValue());
        }

        // build(false) marks the components as not yet encoded, and each map entry adds one
        // parameter, so {"name":"v1"} on ".../volumes" gives ".../volumes?name=v1".
        return uriBuilder
                .build(false)
                .toUriString();
    }

    private String getURL(String apiPath){
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("https://");
        stringBuilder.append(ip);
        stringBuilder.append(apiPath);

        return stringBuilder.toString();
    }

}
