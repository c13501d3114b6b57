/*
 * Calls the OpenStack Keystone and Neutron REST APIs through the injected RestTemplate, using
 * account, project and endpoint settings read from properties. Each outgoing request first gets a
 * new project-scoped token: makeHeader calls getToken, which POSTs the password credential built
 * by getTokenRequest to Keystone, reads the token from the X-Subject-Token response header and
 * puts it into X-Auth-Token. execute forwards any body, URL and method. getSubnetIdAndVlanId and
 * getCidr each GET a single Neutron network or subnet and return the object nested inside the
 * response wrapper. No token is cached, so each public call makes two HTTP round trips.
 */
package com.example.ktnas.utils;

import com.example.ktnas.dto.openstack.response.NeutronSubnetDetailDTO;
import com.example.ktnas.dto.openstack.response.NeutronTierDetailDTO;
import com.example.ktnas.dto.openstack.self.NeutronCidrDTO;
import com.example.ktnas.dto.openstack.self.NeutronSubnetVlanDTO;
import com.example.ktnas.exception.CustomBadRequestException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

@Service
public class OpenStackRestAPIService {
    private static final Logger log = LoggerFactory.getLogger(OpenStackRestAPIService.class);

    @Value("${stack.account.email}")
    private String stackUserName;

    @Value("${stack.account.password}")
    private String stackUserPassword;

    /**
     * Used as a plain string prefix, so it must end with a slash for auth/tokens to form a valid
     * path.
     */
    @Value("${stack.endpoint.keystone}")
    private String keystoneEndpoint;

    /**
     * The paths networks/ and subnets/ are appended directly, so this also needs a trailing slash.
     */
    @Value("${stack.endpoint.neutron}")
    private String neutronEndpoint;

    @Value("${stack.account.projectname}")
    private String stackProjectName;

    /**
     * Supplied by Spring and shared by every request this service makes, including the token
     * requests.
     */
    private final RestTemplate restTemplate;

    public OpenStackRestAPIService(RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }

    private String getTokenRequest(String stackUserName, String stackUserPassword, String stackProjectName) {
        // Keystone v3 password authentication body: the user belongs to domain Default, and the
        // token is scoped to the named project in domain default. The three %s placeholders are
        // filled in order with user name, password and project name.
        String request = "{\"auth\": \n" +
                "\t{\"identity\": \n" +
                "\t\t{\"methods\": [\"password\"]," +
                "\"password\": \n" +
                "\t\t\t{\"user\": \n" +
                "\t\t\t\t{\"domain\": \n" +
                "\t\t\t\t\t{\"name\": \"Default\"},\n" +
                "\t\t\t\t\"name\": \"%s\", " +
                "\"password\": \"%s\""+ "\n\t\t\t\t}" +
                " \n\t\t\t} \n"+
                "\t\t}, \n" +
                "\t\"scope\": \n" +
                "\t\t{ \"project\": \n" +
                "\t\t\t{ \"domain\": \n" +
                "\t\t\t\t{ \"name\": \"default\" }," +
                "\n\t\t\t\"name\":  \"%s\" \n" +
                "\t\t\t}\n" +
                "\t\t}\n" +
                "\t}\n" +
                "} ";
        return String.format(request, stackUserName, stackUserPassword, stackProjectName);
    }

    private String getToken() {
        String request = getTokenRequest(this.stackUserName, this.stackUserPassword, this.stackProjectName);
        String URL = this.keystoneEndpoint + "auth/tokens?nocatalog"; // 인증을 위한 토큰 발급 요청 시 노카달로그 옵션 적용
        HttpMethod method = HttpMethod.POST;
        HttpHeaders httpHeaders = makeHeaderforToken();
        HttpEntity httpEntity = makeHttpEntity(request, httpHeaders);
        // The token arrives in a response header rather than in the body, so the body is read as a
        // String and never used.
        ResponseEntity responseEntity = this.restTemplate.exchange(URL, method, httpEntity, String.class);
        // Takes the first X-Subject-Token value and depends on Keystone sending that header on
        // success.
        String token = responseEntity.getHeaders().get("X-Subject-Token").get(0);
        log.info("Openstack token 생성 완료");

        return token;
    }

    private HttpHeaders makeHeader() {
        // Requests a new token each time it runs, so a caller that builds several entities
        // triggers one Keystone request per entity.
        String token = getToken();
        MultiValueMap<String, String> headerParams = new LinkedMultiValueMap<>();
        headerParams.add("X-Auth-Token", token);
        headerParams.add("Accept", "application/json");
        headerParams.add("Content-Type", "application/json");
        return new HttpHeaders(headerParams);
    }

    /**
     * The same as makeHeader but without X-Auth-Token, because no token exists yet when a token is
     * requested.
     */
    private HttpHeaders makeHeaderforToken() {
        MultiValueMap<String, String> headerParams = new LinkedMultiValueMap<>();
        headerParams.add("Accept", "application/json");
        headerParams.add("Content-Type", "application/json");
        return new HttpHeaders(headerParams);
    }

    private HttpEntity makeHttpEntity(String body, HttpHeaders httpHeaders) {
        return new HttpEntity(body, httpHeaders);
    }

    /**
     * Joins makeHeader and makeHttpEntity so the Neutron lookups get an authenticated entity in
     * one call.
     */
    private HttpEntity makeEntitywithHeader(String body){
        HttpHeaders httpHeaders = makeHeader();
        return makeHttpEntity(body, httpHeaders);
    }

    /**
     * URL must be absolute, and the response body is deserialized into Object, so callers must
     * cast or inspect it themselves.
     */
    public ResponseEntity execute(String body, String URL, HttpMethod method) {
        HttpHeaders httpHeaders = makeHeader();
        HttpEntity httpEntity = makeHttpEntity(body, httpHeaders);
        return this.restTemplate.exchange(URL, method, httpEntity, Object.class);
    }

    // 요청값에 토큰 추가
    public NeutronSubnetVlanDTO getSubnetIdAndVlanId(String networkId) {
        // GETs networks/{networkId} with an empty body and returns only the nested network object,
        // not the wrapper around it.
        String url = this.neutronEndpoint + "networks/" + networkId;
        HttpEntity httpEntity = makeEntitywithHeader("");
        HttpMethod method = HttpMethod.GET;
        try {
            ResponseEntity<NeutronTierDetailDTO> response = this.restTemplate.exchange(url, method, httpEntity, NeutronTierDetailDTO.class);
            NeutronTierDetailDTO neutronTierDetailDTO = response.getBody();
            return neutronTierDetailDTO.getNetwork();
        }catch (HttpClientErrorException e){
            // A 4xx status other than 202 becomes a CustomBadRequestException that names the
            // network id. Server errors are not HttpClientErrorException and propagate unchanged.
            if(e.getStatusCode() != HttpStatus.ACCEPTED){
                throw CustomBadRequestException.builder()
                        .message(String.format("cannot find network Id %s",networkId))
                        .build();
            }
            return null;
        }
    }

    public NeutronCidrDTO getCidr(String neutronSubnetId){
        String url = this.neutronEndpoint + "subnets/" + neutronSubnetId;
        HttpEntity httpEntity = makeEntitywithHeader("");
        HttpMethod method = HttpMethod.GET;
        try {
            // Follows the same pattern as getSubnetIdAndVlanId, against subnets/{neutronSubnetId},
            // and unwraps the nested subnet object.
            ResponseEntity<NeutronSubnetDetailDTO> response = this.restTemplate.exchange(url, method, httpEntity, NeutronSubnetDetailDTO.class);
            NeutronSubnetDetailDTO neutronSubnetDetailDTO = response.getBody();
            return neutronSubnetDetailDTO.getSubnet();
        }catch (HttpClientErrorException e){
            // A client error is reported with the subnet id in its message; other exceptions pass
            // through.
            if(e.getStatusCode() != HttpStatus.ACCEPTED){
                throw CustomBadRequestException.builder()
                        .message(String.format("cannot find neutronSubnet Id %s",neutronSubnetId))
                        .build();
            }
            return null;
        }
    }
}
