/*
 * Renders a profile on the user-info header: avatar, counts, name, ID, signature and gender badge.
 * The presenter calls setUserInfo for each bound profile and setPostsCount for post-count events.
 * Each setUserInfo call also attaches click listeners to four views, and all of them forward to
 * the presenter's onViewClick, which picks the action by view ID.
 */
package xyz.fenverio.lolita.business.main.profile.viewproxy;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.elnenia.android.lib.fragment.BaseFragment;
import cn.elnenia.android.lib.mvp.ViewProxy;
import cn.elnenia.android.lib.utils.L;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.imagepipeline.request.ImageRequest;
import com.kwai.android.image.KwaiImageView;
import com.kwai.android.image.KwaiImg;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.profile.apis.bean.ProfileBean;
import xyz.fenverio.lolita.business.main.profile.presenter.ProfileUserInfoPresenter;
import xyz.fenverio.lolita.business.upload.cache.UploadCache;
import xyz.fenverio.lolita.framework.data.CountFormatter;
import xyz.fenverio.lolita.framework.data.ImageUrls;

public class ProfileUserInfoViewProxy extends ViewProxy<ProfileUserInfoPresenter, View> {
    private KwaiImageView mAvatarIv;
    private TextView mUserPostCountTv;
    private TextView mUserFollowingCountTv;
    private TextView mUserFansCountTv;
    private TextView mUserLikeCountTv;
    private TextView mUserNameTv;
    private TextView mUserIdTv;
    private TextView mUserDescTv;
    private ImageView mGenderView;

    public ProfileUserInfoViewProxy(BaseFragment fragment, int layoutId) {
        super(fragment, layoutId);
    }

    @Override
    public void findViews() {
        super.findViews();
        mAvatarIv = (KwaiImageView) findViewById(R.id.profile_avatar_iv);
        mUserPostCountTv = (TextView) findViewById(R.id.profile_user_post_count_tv);
        mUserFollowingCountTv = (TextView) findViewById(R.id.profile_user_following_count_tv);
        mUserFansCountTv = (TextView) findViewById(R.id.profile_user_fan_count_tv);
        mUserLikeCountTv = (TextView) findViewById(R.id.profile_user_like_count_tv);
        mUserNameTv = (TextView) findViewById(R.id.profile_user_name_tv);
        mUserIdTv = (TextView) findViewById(R.id.profile_user_id_tv);
        mUserDescTv = (TextView) findViewById(R.id.profile_user_desc_tv);
        mGenderView = (ImageView) findViewById(R.id.profile_user_gender);
    }

    public final void setUserInfo(ProfileBean.ProfileInfo profileInfo) {
        L.d("ProfileUserInfoViewProxy", "setUserInfo() called with: userInfo = [" + profileInfo + "]");
        // A null profile is logged and ignored, so the previously shown profile stays on screen.
        if (profileInfo == null) {
            L.e("ProfileUserInfoViewProxy", "setUserInfo: params is null");
            return;
        }

        // With round-as-circle set, the avatar is clipped to a circle and the placeholder shows
        // until the image loads.
        RoundingParams params = RoundingParams.fromCornersRadius(84.0F);
        params.setRoundAsCircle(true);
        KwaiImg.with(mAvatarIv)
            .setRoundParams(params)
            .setCacheChoice(ImageRequest.CacheChoice.SMALL)
            .setPlaceHolderImage(getResources().getDrawable(R.drawable.shape_big_avatar_place_holder))
            .load(ImageUrls.getUrl(profileInfo.getHead()))
            .into(mAvatarIv);

        // The post count goes through setPostsCount so that cached uploads are added to it.
        setPostsCount(profileInfo.getPostsCount());
        // 关注数量
        mUserFollowingCountTv.setText(CountFormatter.format(profileInfo.getFollowingCount()));
        // 粉丝数量
        mUserFansCountTv.setText(CountFormatter.format(profileInfo.getFansCount()));
        // 点赞数量
        mUserLikeCountTv.setText(CountFormatter.format(profileInfo.getLikeCount()));
        // 用户名
        mUserNameTv.setText(profileInfo.getName());
        // ID
        mUserIdTv.setText("ID: " + profileInfo.getUserId());
        // 个性签名
        mUserDescTv.setText(profileInfo.getDescription());
        // 性别
        if ("m".equalsIgnoreCase(profileInfo.getGender())) {
            // This branch runs for "m" or "M", and the next one for "f" or "F". Any other value,
            // null included, makes the badge invisible while it keeps its space.
            mGenderView.setVisibility(View.VISIBLE);
            mGenderView.setBackground(getResources().getDrawable(R.drawable.shape_profile_gender_male_bg));
            mGenderView.setImageDrawable(getResources().getDrawable(R.drawable.ic_profile_gender_male));
        } else if ("f".equalsIgnoreCase(profileInfo.getGender())) {
            mGenderView.setVisibility(View.VISIBLE);
            mGenderView.setBackground(getResources().getDrawable(R.drawable.shape_profile_gender_female_bg));
            mGenderView.setImageDrawable(getResources().getDrawable(R.drawable.ic_profile_gender_female));
        } else {
            mGenderView.setVisibility(View.INVISIBLE);
        }

        // The listeners are attached here rather than in setListener, so these views do nothing on
        // click until a profile has been bound; each later bind replaces them.
        findViewById(R.id.profile_edit_profile_btn).setOnClickListener(view -> onEditProfileClick(view));
        findViewById(R.id.profile_avatar_iv).setOnClickListener(view -> onAvatarClick(view));
        findViewById(R.id.profile_user_following_count_tv).setOnClickListener(view -> onFollowingClick(view));
        findViewById(R.id.profile_user_fan_count_tv).setOnClickListener(view -> onFansClick(view));
    }

    /**
     * All four handlers pass the clicked view unchanged, and the presenter branches on its ID.
     */
    private void onEditProfileClick(View v) {
        mPresenter.onViewClick(v);
    }

    private void onAvatarClick(View v) {
        mPresenter.onViewClick(v);
    }

    private void onFollowingClick(View v) {
        mPresenter.onViewClick(v);
    }

    private void onFansClick(View v) {
        mPresenter.onViewClick(v);
    }

    /**
     * The shown total adds locally cached uploads to the given count. For example, 12 from the
     * server plus 3 cached uploads formats 15.
     */
    public final void setPostsCount(int count) {
        count += UploadCache.getCachedCount();
        mUserPostCountTv.setText(CountFormatter.format(count));
    }
}
