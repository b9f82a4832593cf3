/*
 * Holds the infra token credentials nested inside TokenBean. Gson fills each field from the JSON
 * key named in @SerializedName, the values are exposed read-only, and @Keep stops code shrinking
 * from renaming the fields so those keys still match.
 */
package xyz.fenverio.lolita.framework.services.apis.bean;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import xyz.fenverio.lolita.framework.base.beans.BizBaseBean;

@Keep
public class InfraToken extends BizBaseBean{
  @SerializedName("serviceId")
  private String serviceId;
  @SerializedName("serviceToken")
  private String serviceToken;
  @SerializedName("userId")
  private String userId;
  @SerializedName("serviceSecurity")
  private String serviceSecurity;

  public String getServiceSecurity() {
    return serviceSecurity;
  }

  public String getServiceToken() {
    return serviceToken;
  }

  public String getServiceId() {
    return serviceId;
  }

  public String getUserId() {
    return userId;
  }
}
