/*
 * Groups restriction flags as key and integer pairs. The like flag pairs its key with 1.
 */
package xyz.fenverio.lolita.config;

import android.util.Pair;

public interface RestrictFlags {

    interface LoginRestrict {

        // 用于点赞功能是否禁止未登录的用户点赞
        Pair<String, Integer> removeLoginRestrictForLike = new Pair<>("remove_login_restrict_for_like", 1);
    }
}
