/*
 * Builds a UserInfoDTO for controller parameters marked @UserInfo. First it checks that the
 * projectId path variable names a stored NasUser, and that one of that user's share networks lies
 * in the zone named by the availabilityZoneName path variable. Either failure throws
 * CustomBadRequestException, so the handler runs only for a matching project and zone pair.
 */
package com.example.ktnas.component;

import com.example.ktnas.annotation.UserInfo;
import com.example.ktnas.domain.NasUser;
import com.example.ktnas.domain.ShareNetwork;
import com.example.ktnas.dto.self.common.UserInfoDTO;
import com.example.ktnas.exception.CustomBadRequestException;
import com.example.ktnas.repository.NasUserRepository;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.MethodParameter;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;
import org.springframework.web.servlet.HandlerMapping;

@Component
@AllArgsConstructor
public class UserInfoResolver
        implements HandlerMethodArgumentResolver {

    private final static Logger log = LoggerFactory.getLogger(UserInfoResolver.class);
    private final NasUserRepository nasUserRepository;

    @Override
    public boolean supportsParameter(MethodParameter parameter) {
        // Both conditions are needed. equals requires the declared type to be exactly UserInfoDTO,
        // so subclasses or other types annotated @UserInfo are left to other resolvers.
        return (parameter.getParameterAnnotation(UserInfo.class) != null) &&
               (parameter.getParameterType().equals(UserInfoDTO.class));
    }

    @Override
    public Object resolveArgument(final MethodParameter parameter, final ModelAndViewContainer mavContainer,
                                  final NativeWebRequest webRequest, final WebDataBinderFactory binderFactory) {
        Map<String, String> uriTemplateVars = (Map<String, String>)webRequest.getAttribute(HandlerMapping.URI_TEMPLATE_VARIABLES_ATTRIBUTE, NativeWebRequest.SCOPE_REQUEST);
        NasUser nasUser = nasUserRepository
                .findByProjectId(uriTemplateVars.get("projectId"))
                .orElseThrow(() -> CustomBadRequestException.builder()
                        .message(String.format("NAS User on project Id %s is not Exist", uriTemplateVars.get("projectId")))
                        .build()
                );
        if(nasUser != null) {
            List<ShareNetwork> shareNetworkList = nasUser.getShareNetworkList();
            // findAny stops at the first match. For example, a user whose networks sit in zones a
            // and b passes for zone b but throws for zone c.
            shareNetworkList.stream()
                    .filter(s -> uriTemplateVars.get("availabilityZoneName").equals(s.getAvailabilityZone().getAvailabilityZoneName()))
                    .findAny()
                    .orElseThrow(() -> CustomBadRequestException.builder()
                                                                .message("wrong availability zone name or project id")
                                                                .build());
        }

        // The DTO carries the loaded entity itself, plus its id and the raw projectId string from
        // the path.
        return UserInfoDTO.builder()
                .userId(nasUser.getId())
                .projectId(uriTemplateVars.get("projectId"))
                .nasUser(nasUser)
                .build();
    }
}
