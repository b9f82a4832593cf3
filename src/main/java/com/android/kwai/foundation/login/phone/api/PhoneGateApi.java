/*
 * Declares the phone account endpoints as an RPC interface whose annotations carry everything a
 * request needs. These are the HTTP method, a class-level and per-method path, query or body
 * parameters, the response deserializer and the thread for the callback. Each method returns an
 * okhttp3 Call to the caller.
 */
package com.android.kwai.foundation.login.phone.api;

import com.android.kwai.foundation.network.IRpcService;
import com.android.kwai.foundation.network.ThreadType;
import com.android.kwai.foundation.network.core.annotation.BodyParameter;
import com.android.kwai.foundation.network.core.annotation.CallThreadType;
import com.android.kwai.foundation.network.core.annotation.Deserializer;
import com.android.kwai.foundation.network.core.annotation.Path;
import com.android.kwai.foundation.network.core.annotation.QueryParameter;
import com.android.kwai.foundation.network.core.annotation.method.Get;
import com.android.kwai.foundation.network.core.annotation.method.Post;
import com.android.kwai.foundation.network.core.deserializers.BeanDeserializer;

import java.util.HashMap;

import okhttp3.Call;

@Path(value = "/api/base")
public interface PhoneGateApi extends IRpcService {
  /**
   * Every method here names BeanDeserializer and marks its callback with ThreadType.Main.
   */
  @Deserializer(BeanDeserializer.class)
  @Get
  @Path(value = "account/logout")
  Call logout(@CallThreadType(ThreadType.Main) Callback callback);

  /**
   * Sends the phone number and country code as query parameters named phone_number and
   * country_code.
   */
  @Deserializer(BeanDeserializer.class)
  @Get
  @Path(value = "account/check_user")
  Call isRegisted(@QueryParameter("phone_number") String phone,
                    @QueryParameter("country_code") String code,
                    @CallThreadType(ThreadType.Main) Callback callback);

  /**
   * The body map's keys are whatever the caller puts in; this interface fixes none of them, and
   * the same holds for the other POST methods.
   */
  @Deserializer(BeanDeserializer.class)
  @Post
  @Path(value = "account/phone_login")
  Call loginByPhoneNumber(@BodyParameter HashMap<String, Object> param,
                            @CallThreadType(ThreadType.Main) Callback callback);

  @Deserializer(BeanDeserializer.class)
  @Post
  @Path(value = "account/phone_register")
  Call registerPhone(@BodyParameter HashMap<String, Object> param,
                       @CallThreadType(ThreadType.Main) Callback callback);

  @Deserializer(BeanDeserializer.class)
  @Post
  @Path(value = "account/check_code")
  Call verifyCode(@BodyParameter HashMap<String, Object> param,
                    @CallThreadType(ThreadType.Main) Callback callback);

  @Deserializer(BeanDeserializer.class)
  @Post
  @Path(value = "account/authcode")
  Call fetchCode(@BodyParameter HashMap<String, Object> param,
                   @CallThreadType(ThreadType.Main) Callback callback);
}
