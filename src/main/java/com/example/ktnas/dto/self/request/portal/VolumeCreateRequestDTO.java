/*
 * Carries a volume creation request checked by bean constraints. Two helpers filter a
 * BindingResult down to the errors that matter for one path, either creation from a snapshot or
 * plain creation. Errors on fields that path does not use are dropped.
 */
package com.example.ktnas.dto.self.request.portal;

import com.example.ktnas.dto.self.request.volume.post.VolumeParameterSnapshotDTO;
import com.example.ktnas.enums.IscsiUseType;
import com.example.ktnas.enums.LunOsType;
import com.example.ktnas.enums.NasDiskType;
import com.example.ktnas.enums.NasProtocolType;
import com.example.ktnas.enums.UsagePlanType;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.validation.Valid;
import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.Pattern;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.validator.constraints.Range;
import org.springframework.validation.BindingResult;
import org.springframework.validation.FieldError;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class VolumeCreateRequestDTO {

    @NotEmpty private String userVolumeName;

    @NotEmpty private String shareNetworkId;

    @Enumerated(EnumType.STRING) private NasProtocolType protocol;

    @Enumerated(EnumType.STRING) private NasDiskType nasDiskType;

    @Enumerated(EnumType.STRING)  private UsagePlanType usagePlanType;

    /**
     * An int left unset is 0 and fails this minimum of 1.
     */
    @Range(min = 1) private int sizeGiga;

    @NotEmpty
    @Pattern(regexp = "^(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)$")
    private String startIp;

    @NotEmpty
    @Pattern(regexp = "^(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)$")
    private String endIp;

    @Enumerated(EnumType.STRING) private LunOsType lunOsType;
    @Enumerated(EnumType.STRING) private IscsiUseType iscsiUseType;

    private String availabilityZoneName;
    /**
     * The no-arg constructor fills this field with a fresh random UUID.
     */
    private String volumeId = UUID.randomUUID().toString();

    /**
     * Cascades validation into the nested object, so its errors carry the "snapshotParameter."
     * prefix matched below.
     */
    @Valid
    private VolumeParameterSnapshotDTO snapshotParameter;

    /**
     * Snapshot path: keeps the nested snapshot errors plus those on userVolumeName and
     * usagePlanType, ignoring IP, size and network errors.
     */
    public List<FieldError> getFieldErrorForSnapshotVolumeCreate(BindingResult bindingResult) {
        List<FieldError> fieldErrors = new LinkedList<>();

        for (FieldError fieldError : bindingResult.getFieldErrors("snapshotParameter.*")) {
            fieldErrors.add(fieldError);
        }

        if (bindingResult.getFieldError("userVolumeName") != null) {
            fieldErrors.add(bindingResult.getFieldError("userVolumeName"));
        }

        if (bindingResult.getFieldError("usagePlanType") != null) {
            fieldErrors.add(bindingResult.getFieldError("usagePlanType"));
        }

        return fieldErrors;
    }

    /**
     * Plain path: keeps at most the first error of each listed field, in list order; errors on
     * lunOsType, iscsiUseType and snapshotParameter are dropped.
     */
    public List<FieldError> getFieldErrorForVolumeCreate(BindingResult bindingResult) {
        List<String> usingField = Arrays.asList(
                "userVolumeName", "shareNetworkId", "protocol", "nasDiskType", "usagePlanType", "sizeGiga", "startIp", "endIp"
        );

        List<FieldError> fieldErrors = new LinkedList<>();

        for (String field : usingField) {
            if (bindingResult.getFieldError(field) != null) {
                fieldErrors.add(bindingResult.getFieldError(field));
            }
        }

        return fieldErrors;
    }
}
