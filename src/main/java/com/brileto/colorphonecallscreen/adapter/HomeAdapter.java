/*
 * Feeds a home grid of resource entries, plus a title row, into a RecyclerView using the inherited
 * items list and inflater. getItemViewType marks entries of type 1011 as the title row, and
 * onCreateViewHolder and onBindViewHolder branch on that same value. Tapping the title row opens
 * notification settings and a guide. Other rows size their card from the display height, load a
 * picture from one of several sources, and open ResultsAc with the entry when tapped.
 */
package com.brileto.colorphonecallscreen.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.brileto.colorphonecallscreen.R;
import com.brileto.colorphonecallscreen.activities.ResultsAc;
import com.brileto.colorphonecallscreen.adapter2.BaseListAdapter;
import com.brileto.colorphonecallscreen.model.ResourceEntity;
import com.brileto.colorphonecallscreen.util.AppUtils;
import com.brileto.colorphonecallscreen.util.FontProvider;
import com.brileto.colorphonecallscreen.util.ImageLoader;
import com.brileto.colorphonecallscreen.util.PermissionUtil;

public class HomeAdapter extends BaseListAdapter<ResourceEntity> {
    private Context context;
    private Activity activity;
    private Display display;
    private boolean rtl;

    /**
     * The context is cast to Activity, so it must be one or construction throws
     * ClassCastException. The right-to-left flag is read once here and used for every bind.
     */
    public HomeAdapter(Context context, Display display) {
        super(context);
        this.context = context;
        this.activity = (Activity) context;
        rtl = AppUtils.isRtl(context);
        this.display = display;
    }

    @Override
    public int getItemViewType(int position) {
        // type 1011 marks the title row
        return items.get(position).getType() == 1011 ? 1011 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1011) {
            return new TitleHolder(inflater.inflate(R.layout.item_home_title, parent, false));
        }
        return new ItemHolder(inflater.inflate(R.layout.item_home, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // This branch relies on onCreateViewHolder having made a TitleHolder for the same view
        // type, so the cast below holds.
        if (getItemViewType(position) == 1011) {
            final TitleHolder titleHolder = (TitleHolder) holder;
            if (titleHolder != null) {
                titleHolder.clickView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PermissionUtil.openNotificationSettings(activity);
                        PermissionUtil.openGuideDelayed(activity);
                    }
                });
                // In right-to-left layouts the title image is turned 180 degrees so its direction
                // follows the reading direction.
                if (rtl) {
                    titleHolder.image.setRotation(180);
                }
            }
        } else {
            final ResourceEntity item = items.get(position);
            final ItemHolder itemHolder = (ItemHolder) holder;
            // Rows of type 4 keep the size from their layout. Other rows get a card height equal
            // to the display height divided by 2.5 (a 2000 px display gives 800) and a dp_6 margin
            // on each side.
            if (items.get(position).getType() != 4) {
                int height = (int) (display.getHeight() / 2.5);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                layoutParams.setMargins((int) context.getResources().getDimension(R.dimen.dp_6), (int) context.getResources().getDimension(R.dimen.dp_6), (int) context.getResources().getDimension(R.dimen.dp_6), (int) context.getResources().getDimension(R.dimen.dp_6));
                itemHolder.clickView.setLayoutParams(layoutParams);
            }
            // The picture source is chosen in order. When the key is null or "1.1": type 6 loads
            // the path through loadImage, type 5 loads the path through loadUrlImage, and any
            // other type loads its icon resource. Any other key is loaded itself instead of the
            // path.
            if (item.getKey() == null || "1.1".equals(item.getKey())) {
                if (item.getType() == 6) {
                    ImageLoader.loadImage(activity, item.getPath(), itemHolder.image);
                } else {
                    if (item.getType() == 5) {
                        ImageLoader.loadUrlImage(activity, item.getPath(), itemHolder.image);
                    } else {
                        int imageRes = item.getIconId();
                        // An icon id of 0 names no resource, so the load is skipped.
                        if (imageRes != 0) {
                            ImageLoader.loadImage(activity, imageRes, itemHolder.image);
                        }
                    }
                }
            } else {
                ImageLoader.loadImage(activity, item.getKey(), itemHolder.image);
            }

            itemHolder.clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The whole entity is passed as the "homeinfo" extra for ResultsAc to read.
                    Intent intent = new Intent(context, ResultsAc.class);
                    intent.putExtra("homeinfo", item);
                    context.startActivity(intent);
                }
            });
        }
    }

    private class ItemHolder extends RecyclerView.ViewHolder {
        private CardView clickView;
        private ImageView image;

        public ItemHolder(View itemView) {
            super(itemView);
            clickView = itemView.findViewById(R.id.item_home_click);
            image = itemView.findViewById(R.id.item_home_image);
        }
    }

    private class TitleHolder extends RecyclerView.ViewHolder {
        private FrameLayout clickView;
        private TextView titleText;
        private ImageView image;

        public TitleHolder(View itemView) {
            super(itemView);
            clickView = itemView.findViewById(R.id.item_home_title_click);
            titleText = itemView.findViewById(R.id.item_home_title_title);
            image = itemView.findViewById(R.id.item_home_title_image);
            titleText.setTypeface(FontProvider.getRegularTypeface());
        }
    }
}
