/*
 * Shows a rating prompt described by a RatingParam, either by going straight to the Play in-app
 * review or through a custom dialog with a star bar. From the dialog, the chosen rating goes to
 * the rating callback, and ratings of 4 or more then open the in-app review. The review outcome is
 * sent to the review listener. The single instance keeps the last param and both callbacks, and
 * getStarColor reads that param.
 */
package com.vellalia.sdk.abroad.rating;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.vellalia.sdk.abroad.rating.callback.LeyoGooglePlayReviewListener;
import com.vellalia.sdk.abroad.rating.callback.LeyoRatingCallback;
import com.vellalia.sdk.abroad.rating.custom.AndRatingBar;
import com.vellalia.sdk.abroad.utils.DensityUtil;
import com.vellalia.sdk.abroad.utils.LeyoLogUtil;
import com.vellalia.sdk.abroad.utils.ResourceUtil;

public class RatingView {

    /**
     * Created lazily, with a double null check inside a synchronized block.
     */
    private static RatingView instance;
    private RatingParam mRatingParam;
    private LeyoRatingCallback mLeyoRatingCallback;
    private LeyoGooglePlayReviewListener mLeyoGooglePlayReviewListener;
    private AlertDialog mDialog = null;

    public static RatingView getInstance() {
        if (instance == null) {
            synchronized (LeyoRating.class) {
                if (instance == null) instance = new RatingView();
            }
        }
        return instance;
    }

    public void showView(Activity activity, RatingParam param, LeyoRatingCallback mLeyoRatingCallback, LeyoGooglePlayReviewListener leyoGooglePlayListener) {
        // The param is stored before the null check, so a null param clears the previous one and
        // leaves the old callbacks in place.
        this.mRatingParam = param;
        if (param == null) {
            LeyoLogUtil.logE("RatingParam is NULL");
            return;
        }
        this.mLeyoRatingCallback = mLeyoRatingCallback;
        this.mLeyoGooglePlayReviewListener = leyoGooglePlayListener;
        showDialog(activity);
    }

    private void showDialog(Activity activity) {
        // The Play review API returns no rating, so this path reports 0.0 to the callback before
        // launching the review.
        if (mRatingParam.isShowRealRatingView) {
            if (mLeyoRatingCallback != null)
                mLeyoRatingCallback.onRatingResult(0.0f);

            launchGooglePlay(activity);
        } else {
            // The window content is set after show(), and every view below is looked up from that
            // content.
            mDialog = new AlertDialog.Builder(activity, ResourceUtil.getStyleId(activity, "protocolDialog")).create();
            mDialog.show();
            mDialog.getWindow().setGravity(Gravity.CENTER);
            mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mDialog.getWindow().setContentView(ResourceUtil.getLayoutId(activity, "leyo_rating_view"));
            mDialog.setCanceledOnTouchOutside(false);
            // The back key is consumed, and touches outside are ignored, so the dialog closes only
            // when a rating is chosen.
            mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });
            RelativeLayout dialogView = mDialog.findViewById(ResourceUtil.getId(activity, "rl_rating_view_conten"));
            DisplayMetrics dm = activity.getApplicationContext().getResources().getDisplayMetrics();
            int screenWidth = dm.widthPixels;
            int screenHeight = dm.heightPixels;

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) dialogView.getLayoutParams();

            // For example, at density 3 on a 1080x1920 portrait screen, the width is 1080 - 90 =
            // 990 and the height is 640. On a 1920x1080 landscape screen, the width is 960 and the
            // height is 1080 - 300 = 780.
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {// 竖屏
                layoutParams.width = screenWidth - DensityUtil.dip2px(activity, 30f);
                layoutParams.height = screenHeight / 3;
            } else {// 横屏
                layoutParams.width = screenWidth / 2;
                layoutParams.height = screenHeight - DensityUtil.dip2px(activity, 100f);
            }
            dialogView.setLayoutParams(layoutParams);

            TextView title = mDialog.findViewById(ResourceUtil.getId(activity, "tv_rating_title"));
            title.setText(mRatingParam.mTitle);

            TextView des = mDialog.findViewById(ResourceUtil.getId(activity, "tv_rating_des"));
            des.setText(mRatingParam.mMessage);

            AndRatingBar ratingBar = mDialog.findViewById(ResourceUtil.getId(activity, "custom_rating_bar"));
            ratingBar.setOnRatingChangeListener(new AndRatingBar.OnRatingChangeListener() {
                @Override
                public void onRatingChanged(AndRatingBar ratingBar, float rating, boolean fromUser) {
                    LeyoLogUtil.logI("rating num: " + rating);
                    if (mLeyoRatingCallback != null)
                        mLeyoRatingCallback.onRatingResult(rating);
                    mDialog.dismiss();
                    mDialog = null;
                    if (rating >= 4) {
                        launchGooglePlay(activity);
                    }
                }
            });
        }
    }

    /**
     * 调起谷歌应用内评价
     *
     * @param activity
     */
    private void launchGooglePlay(final Activity activity) {

        // Creates the review manager and starts both review tasks on the UI thread, so callers may
        // invoke this from any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final ReviewManager manager = ReviewManagerFactory.create(activity);

                Task<ReviewInfo> request = manager.requestReviewFlow();
                request.addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        // We can get the ReviewInfo object
                        ReviewInfo reviewInfo = task.getResult();
                        Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                        // Runs whether or not the review dialog was shown or completed, so the
                        // listener's complete callback only means the flow ended.
                        flow.addOnCompleteListener(flowTask -> {
                            // The flow has finished. The API does not indicate whether the user
                            // reviewed or not, or even whether the review dialog was shown. Thus, no
                            // matter the result, we continue our app flow.
                            LeyoLogUtil.logI("------->>>>>>>>review launchReviewFlow Complete...........isSuccessful: " + flowTask.isSuccessful());
                            LeyoLogUtil.logI("------->>>>>>>>review launchReviewFlow Complete...........isComplete: " + flowTask.isComplete());
                            if (mLeyoGooglePlayReviewListener != null)
                                mLeyoGooglePlayReviewListener.OnCompleteListener();
                        });
                    } else {
                        // There was some problem, log or handle the error code.
                        String msg = task.getException().getMessage();
                        LeyoLogUtil.logE("------->>>>>>>>review Exception...........msg: " + msg);
                        if (mLeyoGooglePlayReviewListener != null)
                            mLeyoGooglePlayReviewListener.OnErrorListener(msg);
                    }
                });
            }
        });
    }

    /**
     *已评星颜色
     * */
    public ColorStateList getStarColor() {
        // Needs a non-null param stored by showView, because the colour is read from it.
        return ColorStateList.valueOf(mRatingParam.mStarColor);
    }

    /**
     *默认为未评星
     * */
    public ColorStateList getBgColor() {
        // Fixed grey for stars that are not yet rated, independent of the param.
        return ColorStateList.valueOf(Color.parseColor("#AFAEAE"));
    }
}
