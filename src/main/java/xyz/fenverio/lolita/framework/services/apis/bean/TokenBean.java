/*
 * Response body of getInfraToken, wrapping the nested "infraToken" object. The getter returns null
 * when the key is absent from the response.
 */
package xyz.fenverio.lolita.framework.services.apis.bean;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import xyz.fenverio.lolita.framework.base.beans.BizBaseBean;

@Keep
public class TokenBean extends BizBaseBean{

  @SerializedName("infraToken")
  private InfraToken mInfraToken;

  public InfraToken getInfraToken() {
    return mInfraToken;
  }

  public void setInfraToken(InfraToken mInfraToken) {
    this.mInfraToken = mInfraToken;
  }
}
