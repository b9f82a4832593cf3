/*
 * Gson-mapped model of the login reply: the user's profile, a session token, a numeric login type
 * and an infra token, on top of the shared BizBaseBean fields. LoginManager caches it as JSON and
 * copies its type into storage to choose the logout path. It also patches the nested UserInfo when
 * a profile edit finishes. Equality for both the bean and UserInfo rests on the user id alone, so
 * two replies for the same user compare equal even when their tokens differ.
 */
package xyz.fenverio.lolita.business.login.apis.bean;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import xyz.fenverio.lolita.business.main.profile.apis.bean.ProfileBean;
import xyz.fenverio.lolita.framework.base.beans.BizBaseBean;
import xyz.fenverio.lolita.framework.base.beans.AvatarBean;
import xyz.fenverio.lolita.framework.services.apis.bean.InfraToken;

@Keep
public class LoginBean extends BizBaseBean {
    @SerializedName("userInfo")
    private UserInfo userInfo;
    @SerializedName("token")
    private String token;
    /**
     * LoginManager stores this value under login_type_key after each successful login or refresh.
     * It is 0 when the JSON omits the key, because Gson leaves the default from the no-argument
     * constructor.
     */
    @SerializedName("type")
    private int type;
    @SerializedName("infraToken")
    private InfraToken infraToken;


    @Keep
    public static class UserInfo {
        @SerializedName("user_id")
        private String user_id;
        @SerializedName("name")
        private String name;
        /**
         * The empty lists only survive when the JSON omits the key; an explicit null in the JSON
         * overwrites them with null.
         */
        @SerializedName("head")
        private List<AvatarBean> head = new ArrayList<>();
        @SerializedName("small_head")
        private List<AvatarBean> small_head = new ArrayList<>();
        @SerializedName("gender")
        private String gender;
        @SerializedName("birthday")
        private long birthday;
        @SerializedName("description")
        private String description;
        @SerializedName("phone")
        private String phone;
        @SerializedName("email")
        private String email;

        /**
         * Identity is the user id alone, so two UserInfo objects with null ids are equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            UserInfo userInfo = (UserInfo) o;
            return Objects.equals(user_id, userInfo.user_id);
        }

        @Override
        public int hashCode() {
            return Objects.hash(user_id);
        }

        public String getUserId() {
            return user_id;
        }

        public String getName() {
            return name;
        }

        public List<AvatarBean> getHead() {
            return head;
        }

        public List<AvatarBean> getSmallHead() {
            return small_head;
        }

        public String getGender() {
            return gender;
        }

        public long getBirthday() {
            return birthday;
        }

        public String getDescription() {
            return description;
        }

        public String getPhone() {
            return phone;
        }

        public String getEmail() {
            return email;
        }

        /**
         * Copies id, name, head, gender, birthday and description from an edited profile.
         * small_head, phone and email keep their old values, and head takes whatever list the
         * profile returns.
         */
        public void update(ProfileBean.ProfileInfo other) {
            this.user_id = other.getUserId();
            this.name = other.getName();
            this.head = other.getHead();
            this.gender = other.getGender();
            this.birthday = other.getBirthday();
            this.description = other.getDescription();
        }
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public String getToken() {
        return token;
    }

    public int getType() {
        return type;
    }

    public InfraToken getInfraToken() {
        return infraToken;
    }

    public void setInfraToken(InfraToken infraToken) {
        this.infraToken = infraToken;
    }

    /**
     * Compares only userInfo, which in turn compares user ids, so differing token, type or
     * infraToken never make two beans unequal. Two beans whose userInfo is null are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LoginBean loginBean = (LoginBean) o;
        return Objects.equals(userInfo, loginBean.userInfo);
    }

    @Override
    public int hashCode() {
        return Objects.hash(userInfo);
    }
}
