/*
 * Groups the volume server, backend host and share network records with a list of node names, so
 * they travel together as one value. The only declared constructor takes all four, and @Data adds
 * the accessors.
 */
package com.example.ktnas.dto.self.self;

import com.example.ktnas.domain.BackendHost;
import com.example.ktnas.domain.ShareNetwork;
import com.example.ktnas.domain.VolumeServer;

import java.util.LinkedList;
import java.util.List;

import lombok.Data;

@Data
public class NetAppResourceInfoSelfDTO {
    private VolumeServer volumeServer;
    private BackendHost backendHost;
    private ShareNetwork shareNetwork;
    /**
     * The constructor always overwrites this LinkedList initializer, so nodes holds the same list
     * object the caller passes, including null.
     */
    private List<String> nodes = new LinkedList<String>();

    public NetAppResourceInfoSelfDTO(VolumeServer volumeServer , BackendHost backendHost , ShareNetwork shareNetwork , List<String> nodes) {
        this.volumeServer = volumeServer;
        this.backendHost = backendHost;
        this.shareNetwork = shareNetwork;
        this.nodes = nodes;
    }


}
