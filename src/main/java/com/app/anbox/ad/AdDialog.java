/*
 * Shows big-ad dialogs from the dialog_big_ad_view layout, each embedding the shared AdBox big-ad
 * WebView in the layout's ad area. init preloads that WebView with no container so later dialogs
 * reuse a page that has already started loading. showBigAdDialog shows a title, an image and up to
 * two optional buttons, while exitBigAdDialog shows a single exit button that finishes the
 * activity. Both color their views by Constant.MAIN_STYLE and build the dialog through
 * defineViewDialog.
 */
package com.app.anbox.ad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melritia.move.R;
import com.app.anbox.constant.Constant;
import com.app.anbox.tool.AppTool;
import com.bumptech.glide.Glide;

@SuppressLint("InflateParams")
public class AdDialog {
    /**
     * Single shared instance. Each big-ad dialog's buttons close that dialog.
     */
    private static AdDialog adDialog;

    public static AdDialog getInstance() {
        if (adDialog == null) {
            adDialog = new AdDialog();
        }
        return adDialog;
    }

    private AdDialog() {
    }

    /**
     * Passing a null container makes AdBox create and start loading the big ad without attaching
     * it.
     */
    public void init(Context context) {
        AdBox.getInstance().addAdToView(context, AppTool.getInstance().getCenter(context), null, AdBox.AdType.AD_BIG);
    }

    /**
     * A null imgUrl shows R.drawable.def, and a null button string hides that button. A null
     * listener leaves its button without a click handler, so tapping it does not close the dialog.
     */
    public void showBigAdDialog(Context context, String title, String imgUrl, String btnString01, String btnString02, View.OnClickListener listener01, View.OnClickListener listener02) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_big_ad_view, null);
        LinearLayout layout = (LinearLayout) dialogView.findViewById(R.id.ad_layout);
        View topLayout = dialogView.findViewById(R.id.top_layout);
        ImageView adImg = (ImageView) dialogView.findViewById(R.id.img);
        TextView textView = (TextView) dialogView.findViewById(R.id.ad_title);
        Button btnConfirm = (Button) dialogView.findViewById(R.id.confirm);
        Button btnCancel = (Button) dialogView.findViewById(R.id.cancel);

        textView.setText(title);
        if (imgUrl != null) {
            Glide.with(context).load(Uri.parse(imgUrl)).centerCrop().into(adImg);
        } else {
            adImg.setImageResource(R.drawable.def);
        }

        // Style 1 uses the main color for text; any other value uses white text on main-color
        // backgrounds, including the top bar.
        if (Constant.MAIN_STYLE == 1) {
            textView.setTextColor(AppTool.getInstance().getMainColor(context));
            btnConfirm.setTextColor(AppTool.getInstance().getMainColor(context));
            btnCancel.setTextColor(AppTool.getInstance().getMainColor(context));
        } else {
            textView.setTextColor(Color.WHITE);
            btnConfirm.setTextColor(Color.WHITE);
            btnCancel.setTextColor(Color.WHITE);
            btnConfirm.setBackgroundColor(AppTool.getInstance().getMainColor(context));
            btnCancel.setBackgroundColor(AppTool.getInstance().getMainColor(context));
            topLayout.setBackgroundColor(AppTool.getInstance().getMainColor(context));
        }

        ImageView closeImg = (ImageView) dialogView.findViewById(R.id.close_btn);

        if (btnString01 != null) {
            btnConfirm.setText(btnString01);
        } else {
            btnConfirm.setVisibility(View.GONE);
        }

        if (btnString02 != null) {
            btnCancel.setText(btnString02);
        } else {
            btnCancel.setVisibility(View.GONE);
        }

        // Moves the big ad out of any earlier dialog into this one; it reappears after AdBox's 500
        // ms delay.
        AdBox.getInstance().addAdToView(context, AppTool.getInstance().getCenter(context), layout, AdBox.AdType.AD_BIG);

        final Dialog dialog = defineViewDialog(context, null, dialogView);

        // The dialog is dismissed before the caller's listener runs, so the listener sees it
        // already closed.
        if (listener01 != null) {
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    listener01.onClick(v);
                }
            });
        }

        if (listener02 != null) {
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    listener02.onClick(v);
                }
            });
        }

        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    /**
     * The cancel button and center line are hidden, leaving only the exit button and the close
     * image.
     */
    public void exitBigAdDialog(final Activity activity) {
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_big_ad_view, null);
        LinearLayout layout = (LinearLayout) dialogView.findViewById(R.id.ad_layout);
        View topLayout = dialogView.findViewById(R.id.top_layout);
        Button btnConfirm = (Button) dialogView.findViewById(R.id.confirm);
        Button btnCancel = (Button) dialogView.findViewById(R.id.cancel);
        View cenLine = dialogView.findViewById(R.id.center_line);
        cenLine.setVisibility(View.GONE);
        btnCancel.setVisibility(View.GONE);

        TextView textView = (TextView) dialogView.findViewById(R.id.ad_title);

        if (Constant.MAIN_STYLE == 1) {
            textView.setTextColor(AppTool.getInstance().getMainColor(activity));
            btnConfirm.setTextColor(AppTool.getInstance().getMainColor(activity));
            btnCancel.setTextColor(AppTool.getInstance().getMainColor(activity));
        } else {
            textView.setTextColor(Color.WHITE);
            btnConfirm.setTextColor(Color.WHITE);
            btnCancel.setTextColor(Color.WHITE);
            btnConfirm.setBackgroundColor(AppTool.getInstance().getMainColor(activity));
            btnCancel.setBackgroundColor(AppTool.getInstance().getMainColor(activity));
            topLayout.setBackgroundColor(AppTool.getInstance().getMainColor(activity));
        }

        ImageView closeImg = (ImageView) dialogView.findViewById(R.id.close_btn);

        btnConfirm.setText(R.string.exit);

        // Reuses the same big-ad WebView, taking it away from any dialog still showing it.
        AdBox.getInstance().addAdToView(activity, AppTool.getInstance().getCenter(activity), layout, AdBox.AdType.AD_BIG);

        final Dialog dialog = defineViewDialog(activity, null, dialogView);

        // Dismissing before finish lets the dialog close before its activity goes away instead of
        // leaking its window.
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                activity.finish();
            }
        });
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Cancel stays hidden in this dialog, so this handler only runs if its visibility is
        // changed later.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        dialog.show();
    }

    /**
     * Wraps the inflated view in an AlertDialog without showing it, adding a title only when one
     * is given.
     */
    private Dialog defineViewDialog(Context context, String title, View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) builder.setTitle(title);
        builder.setView(view);
        return builder.create();
    }
}
