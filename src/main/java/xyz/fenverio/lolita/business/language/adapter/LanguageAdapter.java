/*
 * Shows the language choices as a list: each row gets a bean's name, and a check icon shown only
 * for the selected bean. Row views come from LanguageViewHolder, which looks up both widgets once,
 * and a tap on any row is passed as its bean to the single listener held in itemClickListener.
 */
package xyz.fenverio.lolita.business.language.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.kwai.android.widget.support.recycler.adapter.KwaiRecyclerAdapter;
import com.kwai.android.widget.support.recycler.adapter.KwaiViewHolder;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.language.bean.LanguageBean;

public final class LanguageAdapter extends KwaiRecyclerAdapter {
    /**
     * Set from outside; while it is null, row taps are ignored.
     */
    public OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        void onItemClick(LanguageBean languageBean);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateInnerItemViewHolder(ViewGroup viewGroup, int viewType) {
        return new LanguageViewHolder(viewGroup, R.layout.language_item_layout);
    }

    @Override
    public final void onBindInnerItemItemViewHolder(RecyclerView.ViewHolder viewHolder, int position,
                                                    int viewType, Object bean) {
        LanguageViewHolder languageViewHolder = (LanguageViewHolder) viewHolder;
        LanguageBean languageBean = (LanguageBean) bean;
        languageViewHolder.languageName.setText(languageBean.name);
        // INVISIBLE rather than GONE keeps the icon's space, so names stay aligned whether or not
        // a row is checked.
        languageViewHolder.checkBox.setVisibility(languageBean.selected ? View.VISIBLE : View.INVISIBLE);
        // Set again on every bind so a recycled row reports the bean it now shows, not one it
        // showed earlier.
        languageViewHolder.itemView.setOnClickListener(v -> onItemClicked(languageBean, v));
    }

    private void onItemClicked(LanguageBean bean, View v) {
        OnItemClickListener onItemClickListener = this.itemClickListener;
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(bean);
        }
    }

    public static final class LanguageViewHolder extends KwaiViewHolder {
        private TextView languageName;
        private ImageView checkBox;

        public LanguageViewHolder(ViewGroup viewGroup, int layoutRes) {
            super(viewGroup, layoutRes);
            languageName = (TextView) findViewById(R.id.language_name);
            checkBox = (ImageView) findViewById(R.id.language_check_box);
        }
    }
}
