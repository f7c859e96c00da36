/*
 * One FloatBallView lives in a window added through the activity's WindowManager; ballView is null
 * until show and again after dismiss, and expand, hideLabel and snapToEdge need it set. One
 * foldAction on a main-looper Handler is cancelled and reposted by each show, expand and
 * snapToEdge, so at most one fold is pending and it fires three seconds after the last of them.
 * The current item and page opening go through the shared FloatingState, whose showing flag blocks
 * a second page.
 */
package com.iap.common.floating;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.iap.common.floating.model.FloatingItemInfo;
import com.iap.common.floating.model.FloatingState;
import com.iap.common.floating.model.FloatingStateHolder;
import com.iap.common.util.DeviceUtils;

/**
 * The cashier's floating ball in its own window over an activity. A tap opens the item's page in
 * WebActivity; released after a drag it goes to the nearest side; left alone it folds into the
 * edge bar, which brings it back when tapped.
 */
public final class FloatingWindow {
   private static final long FOLD_DELAY_MS = 3000L;

   public final Activity context;
   public final WindowManager windowManager;
   public final FloatingState state = FloatingStateHolder.instance;
   public FloatBallView ballView;
   /**
    * While true a due fold is skipped; snapToEdge clears it.
    */
   public boolean dragging;
   /**
    * Folds since the last expand, which resets it to zero.
    */
   public int idleCount;
   private final Handler handler = new Handler(Looper.getMainLooper());
   /**
    * One Runnable instance, so removeCallbacks finds the posted fold.
    */
   private final Runnable foldAction = this::fold;

   public FloatingWindow(Activity activity) {
      this.context = activity;
      this.windowManager = activity.getWindowManager();
   }

   public void show(FloatingItemInfo item) {
      // A second show is ignored, even with another item.
      if (ballView != null) {
         return;
      }
      state.itemInfo = item;
      FloatBallView view = new FloatBallView(context, item, DeviceUtils.isTablet(context));
      view.setLabelTxtViewMaxWidth(context);
      // The label shows only with non-empty text whose item id LabelTracker has not recorded.
      if (!TextUtils.isEmpty(item.labelInfo.text) && !LabelTracker.instance.isReported(item.id)) {
         view.setBallLabelTxt(item.labelInfo.text);
      } else {
         view.setFloatLabelVisibility(View.GONE);
      }
      view.setEdgeBarVisibility(View.GONE);
      view.setOnClickListener(new ClickHandler(this, () -> openPage(item)));
      view.setOnDetectDragListener(new DragHandler(this));
      WindowManager.LayoutParams params = new WindowManager.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.TYPE_APPLICATION,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
      params.gravity = Gravity.TOP | Gravity.START;
      // Top-left gravity puts the ball at the left edge a third of the way down; on a
      // 2400-pixel-high screen y is 800.
      params.y = DeviceUtils.getScreenHeight(context) / 3;
      ballView = view;
      windowManager.addView(view, params);
      scheduleFold();
   }

   public void dismiss() {
      cancelPendingActions();
      if (ballView != null) {
         windowManager.removeView(ballView);
         ballView = null;
      }
   }

   public void expand() {
      idleCount = 0;
      ballView.setEdgeBarVisibility(View.GONE);
      ballView.setFloatBallVisibility(View.VISIBLE);
      scheduleFold();
   }

   public void hideLabel() {
      ballView.setFloatLabelVisibility(View.GONE);
   }

   public void snapToEdge() {
      dragging = false;
      WindowManager.LayoutParams params = (WindowManager.LayoutParams) ballView.getLayoutParams();
      int screenWidth = DeviceUtils.getScreenWidth(context);
      // Snaps by the ball's centre: on a 1080-pixel screen with a 120-pixel ball, x 400 has centre
      // 460, below 540, and goes to 0; x 600 has centre 660 and goes to 960.
      params.x = params.x + ballView.getWidth() / 2 < screenWidth / 2 ? 0 : screenWidth - ballView.getWidth();
      windowManager.updateViewLayout(ballView, params);
      ballView.setEdgeBarVisibility(View.GONE);
      ballView.setFloatBallVisibility(View.VISIBLE);
      scheduleFold();
   }

   public void cancelPendingActions() {
      handler.removeCallbacks(foldAction);
   }

   private void scheduleFold() {
      cancelPendingActions();
      handler.postDelayed(foldAction, FOLD_DELAY_MS);
   }

   private void fold() {
      // Nothing folds once the ball is gone or while it is being dragged.
      if (ballView == null || dragging) {
         return;
      }
      idleCount++;
      ballView.setFloatBallVisibility(View.GONE);
      ballView.setFloatLabelVisibility(View.GONE);
      ballView.setEdgeBarVisibility(View.VISIBLE);
   }

   private void openPage(FloatingItemInfo item) {
      // While a page is marked showing, or the item has no url, taps do nothing.
      if (state.showing || TextUtils.isEmpty(item.url)) {
         return;
      }
      state.showing = true;
      state.itemInfo = item;
      context.startActivity(new Intent(context, WebActivity.class).putExtra("extra_url", item.url));
   }
}
