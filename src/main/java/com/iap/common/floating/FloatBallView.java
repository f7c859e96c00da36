/*
 * Floating ball overlay view. It inflates a phone or tablet layout, passes taps on the ball, label
 * and edge bar to a ClickHandler and drags to a DragHandler, and tracks a "cashier_item_click"
 * event for each tap. onInterceptTouchEvent records the down position and claims the gesture once
 * it moves past the touch slop. onTouchEvent then shifts the hosting WindowManager layout by each
 * move delta, keeping the ball between the status and navigation bars and on screen. Both methods
 * share lastX and lastY.
 */
package com.iap.common.floating;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.iap.common.floating.model.FloatingItemInfo;
import com.iap.common.model.EventReporter;
import com.iap.common.util.DeviceUtils;
import com.iap.sdk.billingclient.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class FloatBallView extends FrameLayout {
   public final FloatingItemInfo itemInfo;
   public final View labelView;
   public final ImageView edgeBarView;
   /**
    * System touch slop in pixels; movement within it on both axes still counts as a tap.
    */
   public final int touchSlop;
   public final ImageView ballImageView;
   public final ImageView badgeView;
   public final ImageView badgeBgView;
   public final TextView labelTextView;
   @Nullable
   public ClickListener clickListener;
   @Nullable
   public DragListener dragListener;
   /**
    * Raw screen coordinates of the last handled touch, used as the reference for the next move
    * delta.
    */
   public float lastX;
   public float lastY;

   public FloatBallView(Context context, FloatingItemInfo info, boolean isTablet) {
      super(context);
      this.itemInfo = info;
      FrameLayout.inflate(context, isTablet ? R.layout.iap_float_ball_tablet : R.layout.iap_float_ball, this);
      this.ballImageView = this.findViewById(R.id.i);
      this.badgeView = this.findViewById(R.id.l);
      this.badgeBgView = this.findViewById(R.id.m);

      View labelView = this.findViewById(R.id.k);
      this.labelView = labelView;
      this.labelTextView = this.findViewById(R.id.j);
      this.edgeBarView = this.findViewById(R.id.h);
      this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
      this.ballImageView.setOnClickListener(this::onBallClick);
      this.labelTextView.setOnClickListener(this::onLabelClick);
      this.edgeBarView.setOnClickListener(this::onFoldClick);
   }

   /**
    * The listener must be a ClickHandler, because it is cast without a check. Visibility 8
    * (View.GONE) removes both badge views, and the optional action runs last. The event is tracked
    * even without a listener, with "Floating" as the type when itemInfo.type is empty.
    */
   public final void onBallClick(View view) {
      if (this.clickListener != null) {
         ClickHandler onClickListener = (ClickHandler) this.clickListener;
         onClickListener.window.expand();
         onClickListener.window.hideLabel();
         onClickListener.window.ballView.badgeView.setVisibility(8);
         onClickListener.window.ballView.badgeBgView.setVisibility(8);
         Runnable runnable = onClickListener.action;
         if (runnable != null) {
            runnable.run();
         }
      }

      JSONObject properties = new JSONObject();
      try {
         String t = this.itemInfo.type;
         properties.put("event_name", "cashier_item_click");
         properties.put("item_type", TextUtils.isEmpty(t) ? "Floating" : t);
         properties.put("item_status", "unfold");
         EventReporter.instance.track("cashier_item_click", properties);
      } catch (JSONException ignored) {
      }
   }

   /**
    * The label view is hidden even with no listener. The label id is reported only when the window
    * state carries an item. An empty label type is tracked as "other".
    */
   public final void onLabelClick(View v) {
      this.setFloatLabelVisibility(8);
      if (this.clickListener != null) {
         ClickHandler clickHandler = (ClickHandler) this.clickListener;
         FloatingWindow window = clickHandler.window;
         if (window.state.itemInfo != null) {
            window.hideLabel();
            LabelTracker tracker = LabelTracker.instance;
            String id = clickHandler.window.state.itemInfo.id;
            tracker.report(id);
         }
      }

      JSONObject jSONObject = new JSONObject();
      try {
         String t = this.itemInfo.labelInfo.type;
         jSONObject.put("event_name", "cashier_item_click");
         jSONObject.put("item_type", TextUtils.isEmpty(t) ? "other" : t);
         EventReporter.instance.track("cashier_item_click", jSONObject);
      } catch (JSONException ignored) {
      }
   }

   /**
    * Tracks the same event as a ball tap, but with item_status "fold".
    */
   public final void onFoldClick(View v) {
      if (this.clickListener != null) {
         ((ClickHandler) this.clickListener).window.snapToEdge();
      }

      JSONObject jSONObject = new JSONObject();
      try {
         FloatingItemInfo item = this.itemInfo;
         String t = item.type;
         jSONObject.put("event_name", "cashier_item_click");
         jSONObject.put("item_type", TextUtils.isEmpty(t) ? "Floating" : t);
         jSONObject.put("item_status", "fold");
         EventReporter.instance.track("cashier_item_click", jSONObject);
      } catch (JSONException ignored) {
      }
   }

   public final ImageView getEdgeBarView() {
      return this.edgeBarView;
   }

   public final int getEdgeBarVisibility() {
      return this.edgeBarView.getVisibility();
   }

   public final int getFloatBallVisibility() {
      return this.ballImageView.getVisibility();
   }

   public final int getFloatLabelVisibility() {
      return this.labelView.getVisibility();
   }

   public final View getLabelView() {
      return this.labelView;
   }

   /**
    * Returning true takes the gesture from the child views, so a drag that starts on the ball is
    * not delivered as a click. E.g. with a 16 px slop, a 20 px horizontal move is intercepted,
    * while a 10 px move on each axis is not. The move case falls into default.
    */
   public final boolean onInterceptTouchEvent(MotionEvent ev) {
      switch (ev.getActionMasked()) {
         case MotionEvent.ACTION_DOWN:
            this.lastX = ev.getRawX();
            this.lastY = ev.getRawY();
            break;
         case MotionEvent.ACTION_MOVE:
            if (Math.abs(ev.getRawX() - this.lastX) > this.touchSlop || Math.abs(ev.getRawY() - this.lastY) > this.touchSlop) {
               return true;
            }
         default:
            break;
      }

      return super.onInterceptTouchEvent(ev);
   }

   @SuppressLint("ClickableViewAccessibility")
   public final boolean onTouchEvent(MotionEvent event) {
      switch (event.getActionMasked()) {
         case MotionEvent.ACTION_MOVE:
            float rawX = event.getRawX();
            float rawY = event.getRawY();
            // keep the ball below the status bar
            Resources system = Resources.getSystem();
            // rawY minus the touch's y inside the view is the view's top on screen. While that top
            // is above the status bar, upward moves are cancelled by pinning rawY to its previous
            // value.
            if (rawY - event.getY() < system.getDimensionPixelSize(system.getIdentifier("status_bar_height", "dimen", "android"))) {
               if (rawY < this.lastY) {
                  rawY = this.lastY;
               }
            }

            // keep the ball above the navigation bar
            int screenHeight = DeviceUtils.getScreenHeight(this.getContext());
            Resources res = Resources.getSystem();
            int navBarId = res.getIdentifier("navigation_bar_height", "dimen", "android");
            // Likewise the view's bottom must stay above the screen height minus the navigation
            // bar, which counts as 0 when the resource is missing. Downward moves past that line
            // are pinned.
            if (rawY + this.getHeight() - event.getY() > (float)(screenHeight - (navBarId != 0 ? res.getDimensionPixelSize(navBarId) : 0))) {
               if (rawY > this.lastY) {
                  rawY = this.lastY;
               }
            }

            if (this.dragListener != null) {
               float dx = rawX - this.lastX;
               float dy = rawY - this.lastY;
               DragHandler dragHandler = (DragHandler) this.dragListener;
               // Visibility 0 is View.VISIBLE and 8 is View.GONE, so dragging shows the ball and
               // hides the edge bar and label.
               if (dragHandler.window.ballView.getFloatBallVisibility() != 0) {
                  dragHandler.window.ballView.setFloatBallVisibility(0);
               }
               if (dragHandler.window.ballView.getEdgeBarVisibility() == 0) {
                  dragHandler.window.ballView.setEdgeBarVisibility(8);
               }
               if (dragHandler.window.ballView.getFloatLabelVisibility() == 0) {
                  dragHandler.window.ballView.setFloatLabelVisibility(8);
               }
               FloatingWindow window = dragHandler.window;
               window.dragging = true;
               window.idleCount = 0;
               window.cancelPendingActions();
               View ball = window.ballView;
               if (ball != null) {
                  WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) ball.getLayoutParams();
                  // E.g. x=100 with dx=-130 gives -30, which is clamped to 0. On a 1080 px screen
                  // with a 150 px ball, x=1000 is clamped to 930.
                  layoutParams.x = (int) (layoutParams.x + dx);
                  layoutParams.y = (int) (layoutParams.y + dy);
                  int screenWidth = DeviceUtils.getScreenWidth(window.context);
                  int windowHeight = DeviceUtils.getScreenHeight(window.context);
                  // clamp the window position to the screen
                  if (layoutParams.x < 0) {
                     layoutParams.x = 0;
                  }
                  if (layoutParams.y < 0) {
                     layoutParams.y = 0;
                  }
                  if (window.ballView.getWidth() + layoutParams.x > screenWidth) {
                     layoutParams.x = screenWidth - window.ballView.getWidth();
                  }
                  if (window.ballView.getHeight() + layoutParams.y > windowHeight) {
                     layoutParams.y = windowHeight - window.ballView.getHeight();
                  }
                  window.windowManager.updateViewLayout(window.ballView, layoutParams);
               }
            }

            // Stores the possibly pinned position, so a pinned axis gives a zero delta on the next
            // move.
            this.lastX = rawX;
            this.lastY = rawY;
            return true;
         case MotionEvent.ACTION_UP:
            Log.d("FloatBallView", "ACTION_UP");
            // After snapping on release, control falls into default, so the superclass still
            // receives the up event.
            if (this.dragListener != null) {
               ((DragHandler) this.dragListener).window.snapToEdge();
            }
         default:
            return super.onTouchEvent(event);
      }
   }

   public final void setBallLabelTxt(String text) {
      this.labelTextView.setText(text);
   }

   public final void setEdgeBarVisibility(int visibility) {
      this.edgeBarView.setVisibility(visibility);
   }

   public final void setFloatBallVisibility(int visibility) {
      this.ballImageView.setVisibility(visibility);
   }

   public final void setFloatLabelVisibility(int visibility) {
      this.labelView.setVisibility(visibility);
   }

   public final void setLabelTxtViewMaxWidth(Context context) {
      // The maximum width comes from a tablet or phone dimension resource, chosen by
      // DeviceUtils.isTablet.
      this.labelTextView.setMaxWidth(context.getResources().getDimensionPixelSize(DeviceUtils.isTablet(context) ? R.dimen.e : R.dimen.c));
   }

   public final void setOnClickListener(@Nullable ClickListener listener) {
      this.clickListener = listener;
   }

   public final void setOnDetectDragListener(@Nullable DragListener listener) {
      this.dragListener = listener;
   }
}
