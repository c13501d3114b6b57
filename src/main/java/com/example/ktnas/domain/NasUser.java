/*
 * Persists a project-scoped user whose primary key is a random UUID string, set by the builder
 * default or the protected no-argument constructor. Its share networks sit in a one-to-many list
 * whose foreign key the network side owns. The class-level filter hides rows whose delete_yn is
 * not 'N'.
 */
package com.example.ktnas.domain;

import com.fasterxml.jackson.annotation.JsonManagedReference;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.OneToMany;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.FieldDefaults;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;
import org.hibernate.annotations.Where;

@Entity
@Getter
@Setter
@EqualsAndHashCode
@ToString
@Builder
@FieldDefaults(level = AccessLevel.PRIVATE)
@Where(clause = "delete_yn = 'N'")
public class NasUser extends AbstractEntityCommon {

  @Id
  @Column(name = "nas_user_id")
  @Builder.Default
  String id = defaultId();

  String projectId;

  @JsonManagedReference
  @Fetch(FetchMode.SUBSELECT)
  @OneToMany(mappedBy = "nasUser", cascade = { CascadeType.PERSIST, CascadeType.REMOVE })
  @Builder.Default
  List<ShareNetwork> shareNetworkList = new ArrayList<>();

  private static String defaultId(){
    return UUID.randomUUID().toString();
  }

  public NasUser(String id, String projectId, List<ShareNetwork> shareNetworkList) {
    this.id = id;
    this.projectId = projectId;
    this.shareNetworkList = shareNetworkList;
  }

  /**
   * JPA calls this when loading a row and then overwrites the UUID with the stored key.
   */
  protected NasUser(){
    this.id = NasUser.defaultId();
  }
}
