/*
 * Returns the id of a created backend host; the Lombok builder calls the package-private
 * constructor, so other packages create instances through builder().
 */
package com.example.ktnas.dto.self.response.backendhost.post;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
@Builder
public class BackendHostPostResponseDTO {
	
	private String backendHostId;
	
	BackendHostPostResponseDTO(String backendHostId){
		this.backendHostId = backendHostId;
	}
	
}
