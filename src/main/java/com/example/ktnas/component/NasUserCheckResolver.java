/*
 * Resolves controller parameters marked @NasCheck by looking up the projectId path variable in
 * NasUserRepository. A found record is injected as the argument. A missing one aborts the request
 * with CustomBadRequestException before the handler runs.
 */
package com.example.ktnas.component;

import com.example.ktnas.annotation.NasCheck;
import com.example.ktnas.exception.CustomBadRequestException;
import com.example.ktnas.repository.NasUserRepository;

import java.util.Map;

import lombok.AllArgsConstructor;

import org.springframework.core.MethodParameter;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;
import org.springframework.web.servlet.HandlerMapping;

@Component
@AllArgsConstructor
public class NasUserCheckResolver
        implements HandlerMethodArgumentResolver {

    private final NasUserRepository nasUserRepository;

    @Override
    public boolean supportsParameter(MethodParameter parameter) {
        // Only the annotation is checked, not the parameter type, so the declared type must accept
        // whatever the repository returns.
        return parameter.hasParameterAnnotation(NasCheck.class);
    }

    @Override
    public Object resolveArgument(MethodParameter parameter, ModelAndViewContainer mavContainer, NativeWebRequest webRequest, WebDataBinderFactory binderFactory)
    throws Exception {
        // Spring stores the URI template variables as a request-scope attribute once the handler
        // has been mapped.
        Map<String, String> uriTemplateVars = (Map<String, String>) webRequest.getAttribute(HandlerMapping.URI_TEMPLATE_VARIABLES_ATTRIBUTE, NativeWebRequest.SCOPE_REQUEST);
        String projectId = uriTemplateVars.get("projectId");

        // For projectId "p1" with no stored record, the message reads "Project Id p1 doesn't
        // exist".
        return nasUserRepository.findByProjectId(projectId)
                .orElseThrow(
                        () -> CustomBadRequestException.builder()
                                .message(String.format("Project Id %s doesn't exist", projectId))
                                .build()
                );
    }
}
