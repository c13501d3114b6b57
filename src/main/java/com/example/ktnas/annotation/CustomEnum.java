/*
 * Declares a Bean Validation constraint for String fields. Its nested validator loads the
 * constants of enumClass once in initialize, and isValid then checks each value against those
 * constant names.
 */
package com.example.ktnas.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.Arrays;

import javax.validation.Constraint;
import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;
import javax.validation.Payload;

/**
 * The annotated String must name a constant of enumClass, ignoring case.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = CustomEnum.CustomEnumValidator.class)
public @interface CustomEnum {
    String message() default "not a valid value";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

    /**
     * Must be an enum class; initialize reads its constants through getEnumConstants.
     */
    Class<? extends Enum<?>> enumClass();

    class CustomEnumValidator implements ConstraintValidator<CustomEnum, String> {
        /**
         * Set once by initialize before any isValid call on this validator instance.
         */
        private Enum<?>[] constants;

        @Override
        public void initialize(CustomEnum constraintAnnotation) {
            this.constants = constraintAnnotation.enumClass().getEnumConstants();
        }

        @Override
        public boolean isValid(String value, ConstraintValidatorContext context) {
            // A null value fails here, so the field is in effect required; matching ignores case,
            // so "abc" passes for a constant named ABC.
            return value != null && Arrays.stream(constants).anyMatch(c -> c.name().equalsIgnoreCase(value));
        }
    }
}
