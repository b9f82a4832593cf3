/*
 * Binds each conversation row of a sectioned recycler list from an ImMessageItem: a circular
 * avatar, a latest-message state icon, a type icon with summary text, a time label and an unread
 * badge. Every bind writes each of these views in both branches, so a recycled holder shows
 * nothing of its previous row's content. The presenter supplies localized labels for non-text
 * messages and the Context used for navigation. A throttled click on the row container reaches
 * openChat, which opens the single-chat route with the target's id, name and avatar.
 * ConversationViewHolder looks up its views once, when it is constructed.
 */
package xyz.fenverio.lolita.business.main.im.topbar;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.imagepipeline.request.ImageRequest;
import com.kwai.android.image.KwaiImageView;
import com.kwai.android.image.KwaiImg;
import com.kwai.android.image.interfaces.IConfig;
import com.kwai.android.widget.support.recycler.adapter.KwaiRecyclerAdapter;
import com.kwai.android.widget.support.recycler.adapter.KwaiViewHolder;
import com.kwai.imsdk.msg.KwaiMsg;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.im.analytics.ImEventTracker;
import xyz.fenverio.lolita.business.main.im.message.ImMessageItem;
import xyz.fenverio.lolita.business.main.im.presenter.conversation.ImConversationListPresenter;
import xyz.fenverio.lolita.framework.flutter.KwaiFlutterActivity;
import xyz.fenverio.lolita.framework.locale.LanguageHelper;
import xyz.fenverio.lolita.framework.color.ClickThrottle;

/**
 * 会话列表
 */
public final class ConversationListAdapter extends KwaiRecyclerAdapter {

    /**
     * 表示没有图标
     */
    private static final int NO_RESID = -10000;

    /**
     * 最新消息类型和文本
     */
    final class MessageSummary {

        /**
         * 消息类型图标，-10000表示没有图标
         */
        int iconRes;

        /**
         * 消息文本
         */
        String text;

        /**
         * Built only during a bind; an iconRes of NO_RESID makes the bind hide typeIcon while the
         * text is still shown.
         */
        public MessageSummary(int iconResId, String message) {
            iconRes = iconResId;
            text = message;
        }
    }

    /**
     * Provides localized strings for the bracketed type labels and, in openChat, the Context that
     * the chat route is opened from.
     */
    private ImConversationListPresenter presenter;
    private Context context;

    public ConversationListAdapter(Context context, ImConversationListPresenter presenter) {
        this.context = context;
        this.presenter = presenter;
    }

    /**
     * The holder must be a ConversationViewHolder and the data an ImMessageItem; any other type
     * fails the casts below with a ClassCastException.
     */
    @Override
    public void onBindInnerItemItemViewHolder(
        RecyclerView.ViewHolder holder, int section, int position, Object data) {

        final KwaiViewHolder viewHolder = (KwaiViewHolder) holder;
        final ImMessageItem messageItem = (ImMessageItem) data;
        final ConversationViewHolder conversationViewHolder = (ConversationViewHolder) viewHolder;

        // Because round-as-circle is set, the avatar is clipped to a circle and the 84 corner
        // radius does not shape it.
        RoundingParams roundingParams = RoundingParams.fromCornersRadius(84F);
        roundingParams.setRoundAsCircle(true);

        // Only an unchecked item has its container slid back to zero; for a checked item the
        // container keeps whatever translation it already has.
        if (!messageItem.checked){
            conversationViewHolder.container.setTranslationX(0);
        }

        // Both branches call load, so a recycled avatar is always replaced. A null avatarUrl falls
        // back to the default drawable.
        if (messageItem.avatarUrl != null){
            KwaiImg.with(conversationViewHolder.avatar)
                .setRoundParams(roundingParams)
                .setPlaceHolderImage(R.drawable.ic_article_default_avatar)
                .setErrorImage(R.drawable.ic_article_default_avatar)
                .setScaleType(ScalingUtils.ScaleType.FIT_XY)
                .setCacheChoice(ImageRequest.CacheChoice.SMALL)
                .setCacheType(IConfig.CacheType.FULL_CACHE)
                .load(messageItem.avatarUrl)
                .into(conversationViewHolder.avatar);
        } else {
            KwaiImg.with(conversationViewHolder.avatar)
                .setRoundParams(roundingParams)
                .setScaleType(ScalingUtils.ScaleType.FIT_XY)
                .setCacheChoice(ImageRequest.CacheChoice.SMALL)
                .setCacheType(IConfig.CacheType.FULL_CACHE)
                .load(R.drawable.ic_article_default_avatar)
                .into(conversationViewHolder.avatar);
        }

        // 最新消息状态
        int latestMessageStateResId = NO_RESID;
        // toKwaiMsg may return null, which leaves NO_RESID and hides the icon. State 2 selects the
        // fail icon and state 0 the uploading icon; any other state also hides it.
        KwaiMsg kwaiMessage = messageItem.toKwaiMsg();
        if (kwaiMessage != null) {
            if (kwaiMessage.getMessageState() == 2) {
                latestMessageStateResId = R.drawable.ic_im_fail;
            } else if (messageItem.toKwaiMsg().getMessageState() == 0) {
                latestMessageStateResId = R.drawable.ic_im_uploading;
            }
        }
        if (latestMessageStateResId != NO_RESID) {
            conversationViewHolder.stateIcon.setVisibility(View.VISIBLE);
            conversationViewHolder.stateIcon.setImageResource(latestMessageStateResId);
        } else {
            conversationViewHolder.stateIcon.setVisibility(View.GONE);
        }

        // 用户名
        String userName = (messageItem.userName == null) ? "" : messageItem.userName;
        // A null userName becomes empty text, so the previous row's name is cleared.
        conversationViewHolder.username.setText(userName);

        // 最新消息类型
        MessageSummary messageSummary = null;
        // The message is converted again and given the same null check. A null message leaves
        // messageSummary null, and the fallback branch below hides typeIcon and clears the text.
        kwaiMessage = messageItem.toKwaiMsg();
        if (kwaiMessage != null) {
            // Type 0 shows the raw message text with no icon. Types 1, 3 and 4 get the photo,
            // voice and video icons and a localized label wrapped in square brackets. Any other
            // type gets the bracketed unknown label with no icon.
            if (kwaiMessage.getMsgType() == 0) {
                messageSummary = new MessageSummary(NO_RESID, kwaiMessage.getText());
            } else if (kwaiMessage.getMsgType() == 1) {
                messageSummary = new MessageSummary(R.drawable.ic_im_photo, "[" + presenter
                    .getString(R.string.chat_message_latest_type_photo) + "]");
            } else if (kwaiMessage.getMsgType() == 3) {
                messageSummary = new MessageSummary(R.drawable.ic_im_voice, "[" + presenter
                    .getString(R.string.chat_message_latest_type_voice) + "]");
            } else if (kwaiMessage.getMsgType() == 4) {
                messageSummary = new MessageSummary(R.drawable.ic_im_video, "[" + presenter
                    .getString(R.string.chat_message_latest_type_video) + "]");
            } else {
                messageSummary = new MessageSummary(NO_RESID, "[" + presenter
                    .getString(R.string.chat_message_latest_type_unknown) + "]");
            }
        }

        if (messageSummary != null) {
            // 消息类型图标
            if (messageSummary.iconRes != NO_RESID) {
                conversationViewHolder.typeIcon.setVisibility(View.VISIBLE);
                conversationViewHolder.typeIcon.setImageResource(messageSummary.iconRes);
            } else {
                conversationViewHolder.typeIcon.setVisibility(View.GONE);
            }

            // 最新消息内容
            conversationViewHolder.latestContent.setText(messageSummary.text);
        } else {
            conversationViewHolder.typeIcon.setVisibility(View.GONE);
            conversationViewHolder.latestContent.setText("");
        }

        // 最新消息时间
        TextView timeView = conversationViewHolder.time;
        long timestamp = messageItem.timestamp;
        // now plus the zone offset is local wall-clock millis, and taking it modulo one day gives
        // the time since local midnight. For example, with a +8h offset and now at 20:00 UTC on
        // day D, the sum lands 4h into local day D+1, so 4h is subtracted and todayStart is 16:00
        // UTC on D, which is local midnight of D+1.
        long now = System.currentTimeMillis();
        // 当天零点（本地时区）
        long todayStart = now - (now + TimeZone.getDefault().getOffset(now)) % 86400000L;
        // todayStart is the most recent local midnight. Anything earlier shows a date. Anything at
        // or after it, including a future timestamp, shows only the time.
        Date date = new Date(timestamp);
        String dateString;
        if (timestamp < todayStart) {
            // SimpleDateFormat uses the default time zone, the same zone that todayStart is
            // derived from, so the day boundary and the printed date agree. The skeleton lets the
            // current locale order the fields.
            String pattern = DateFormat.getBestDateTimePattern(LanguageHelper.getCurrentLocale(), "MM/dd/yyyy");
            dateString = new SimpleDateFormat(pattern).format(date);
        } else {
            String pattern = DateFormat.getBestDateTimePattern(LanguageHelper.getCurrentLocale(), "HH:mm");
            dateString = new SimpleDateFormat(pattern).format(date);
        }
        timeView.setText(dateString);

        // 未读消息条目
        final int unreadCount = messageItem.readStatus;
        // readStatus is used as the unread count. Zero or a negative value hides the badge, 99
        // shows "99", and any value above 99, for example 150, shows "99+".
        if (unreadCount > 0) {
            conversationViewHolder.unreadCount.setVisibility(View.VISIBLE);

            if (unreadCount > 99) {
                conversationViewHolder.unreadCount.setText("99+");
            } else {
                conversationViewHolder.unreadCount.setText(String.valueOf(unreadCount));
            }
        } else {
            conversationViewHolder.unreadCount.setVisibility(View.GONE);
        }

        // The lambda captures this bind's messageItem. Setting it on every bind replaces the
        // listener left by the holder's previous row, so a tap opens the conversation that is
        // currently shown.
        ClickThrottle.setThrottledClickListener(conversationViewHolder.container,
            view -> openChat(messageItem, view));
    }

    /**
     * Without a targetId nothing happens, not even the log event. The userName and avatarUrl are
     * passed as the name and avatar, and either may be null.
     */
    private void openChat(final ImMessageItem conversationDetailItem, View view) {
        // A new map is built for every tap, holding the three values that the chat_single route
        // receives.
        ImConversationListPresenter listPresenter = presenter;
        Map<String, String> params = new HashMap<>();
        if (conversationDetailItem.targetId != null) {
            ImEventTracker.reportNormalClick(conversationDetailItem.targetId);
            params.put("targetId", conversationDetailItem.targetId);
            params.put("targetUserName", conversationDetailItem.userName);
            params.put("targetUserAvatar", conversationDetailItem.avatarUrl);
            KwaiFlutterActivity.openRoute(listPresenter.getContext(), "chat_single", params);
        }
    }

    /**
     * Every inner item in every section uses the same conversation row layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateInnerItemViewHolder(ViewGroup parent, int section) {
        return new ConversationViewHolder(parent, R.layout.im_conversation_list_item_layout);
    }

    /**
     * 会话列表ViewHolder
     */
    public final class ConversationViewHolder extends KwaiViewHolder {

        /**
         * 头像
         */
        private KwaiImageView avatar =
            (KwaiImageView) itemView.findViewById(R.id.im_message_conversation_avatar);

        /**
         * 用户名
         */
        private TextView username =
            (TextView) itemView.findViewById(R.id.im_message_conversation_target_username);

        /**
         * 最新消息状态图标
         */
        private ImageView stateIcon =
            (ImageView) itemView.findViewById(R.id.im_message_conversation_latest_message_state);

        /**
         * 最新消息类型图标
         */
        private ImageView typeIcon =
            (ImageView) itemView.findViewById(R.id.im_message_conversation_latest_message_type);

        /**
         * 最新消息内容
         */
        private TextView latestContent =
            (TextView) itemView.findViewById(R.id.im_message_conversation_latest_content);

        /**
         * 最新消息时间
         */
        private TextView time = (TextView) itemView.findViewById(R.id.im_message_conversation_time);

        /**
         * 未读消息数量
         */
        private TextView unreadCount =
            (TextView) itemView.findViewById(R.id.im_message_conversation_unread_count);

        /**
         * 整体视图
         */
        private LinearLayout container =
            (LinearLayout) itemView.findViewById(R.id.im_message_conversation_container);

        /**
         * Java runs the field initializers after super(...), and the super chain sets itemView, so
         * each findViewById above searches the inflated row.
         */
        public ConversationViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }
    }
}
