package com.example.ktnas.dto.self.request.volume.patch;

import javax.validation.constraints.PositiveOrZero;

import lombok.Data;

/**
 * A null volumeName keeps the name; a volumeSizeToChange of 0 keeps the size.
 */
@Data
public class VolumePatchDTO {
    private String volumeName;
    @PositiveOrZero
    private int volumeSizeToChange;
}
