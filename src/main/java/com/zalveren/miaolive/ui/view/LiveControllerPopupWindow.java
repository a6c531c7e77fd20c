/*
 * Presents the live-room control panel as a bottom sheet of ten option rows. Some rows act at
 * once: mute goes over the socket, camera and effects switches are posted on EventBus, and the
 * message filter and effects flags are saved in SharedPrefs. The other rows store a code in
 * pendingAction and dismiss, and the dismiss listener passes that code to the subclass's
 * onActionDismissed. Because showAt resets pendingAction to -1, a dismissal with no row chosen
 * reports -1.
 */
package com.zalveren.miaolive.ui.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.zalveren.miaolive.manager.AppConfigManager;
import com.zalveren.miaolive.manager.AppContextHolder;
import com.zalveren.miaolive.manager.UserSession;
import com.zalveren.miaolive.model.SwitchId;
import com.zalveren.miaolive.model.User;
import com.zalveren.miaolive.model.UserInfo;
import com.zalveren.miaolive.model.event.EventLive;
import com.zalveren.miaolive.net.BaseSocket;
import com.zalveren.miaolive.util.SharedPrefs;

import org.greenrobot.eventbus.EventBus;

import mg.com.mlive.mliveapp.R;

public abstract class LiveControllerPopupWindow extends PopupWindow implements View.OnClickListener {
    /**
     * A local toggle that starts as true; it is not read from the socket, so each new panel
     * assumes audio is on.
     */
    private boolean audioOn = true;
    private ImageView scIcon;
    private ImageView filterIcon;
    private ImageView specialEffectsIcon;
    private Context context;

    public LiveControllerPopupWindow(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews() {
        View view = View.inflate(context, R.layout.pop_live_controller, null);
        // The array indexes are fixed: index 7 is the DPI row and index 9 is the lock row, and
        // both have their visibility set below.
        LinearLayout[] linearLayouts = new LinearLayout[10];
        linearLayouts[0] = view.findViewById(R.id.ll_mute);
        linearLayouts[1] = view.findViewById(R.id.ll_camera);
        linearLayouts[2] = view.findViewById(R.id.ll_public_message_filter);
        linearLayouts[3] = view.findViewById(R.id.ll_send_public_message);
        linearLayouts[4] = view.findViewById(R.id.ll_font_adjust);
        linearLayouts[5] = view.findViewById(R.id.ll_luckyTable);
        linearLayouts[6] = view.findViewById(R.id.ll_special_effects);
        linearLayouts[7] = view.findViewById(R.id.ll_setDpi);
        linearLayouts[8] = view.findViewById(R.id.ll_sticker);
        linearLayouts[9] = view.findViewById(R.id.ll_lock_room);

        // The DPI row shows only when the LIVE_DPI switch is enabled in the app config.
        boolean isOpen = AppConfigManager.getInstance().isSwitchEnabled(SwitchId.LIVE_DPI);
        linearLayouts[7].setVisibility(isOpen ? View.VISIBLE : View.GONE);

        for (LinearLayout linearLayout : linearLayouts) {
            if (linearLayout == null) {
                return;
            }
            linearLayout.setOnClickListener(this);
        }
        scIcon = view.findViewById(R.id.iv_mute);
        filterIcon = view.findViewById(R.id.iv_public_message_filter);
        specialEffectsIcon = view.findViewById(R.id.iv_specialEffects);


        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.popwin_anim_style);
        setBackgroundDrawable(new ColorDrawable(0));

        // Fires on every dismissal, from a row or otherwise, passing whatever pendingAction holds
        // at that moment.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                onActionDismissed(pendingAction);
            }
        });


        // Defaults to true when the key is absent, so effects start shown as on.
        boolean isOpenSpecialEffects = SharedPrefs.getBoolean(context, "isOpenSpecialEffects", true);
        specialEffectsIcon.setImageResource(isOpenSpecialEffects ? R.drawable.room_effects_on : R.drawable.room_effects_off);

        UserSession userSession = UserSession.getInstance();
        User user = userSession.getUser();
        UserInfo userInfo = userSession.getUserInfo();
        // The lock row shows for a user with a star level or a signed user (isSign == 1); a null
        // user or null user info counts as neither.
        boolean isStar = user != null && user.getStarLevel() > 0;
        boolean isContracted = userInfo != null && userInfo.getUserOther().getIsSign() == 1;
        boolean isShowLock = isStar || isContracted;
        linearLayouts[9].setVisibility(isShowLock ? View.VISIBLE : View.GONE);

    }

    /**
     * The code passed to onActionDismissed: -1 after showAt, or 272, 273, 275, 276, 277 or 278
     * from the rows that close the panel.
     */
    private int pendingAction;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_mute:
                // The flag is flipped before the socket call, so the socket gets the new state.
                audioOn = !audioOn;
                BaseSocket.getInstance().changeAudioStatus(audioOn);
                postEvent(new EventLive(EventLive.SWITCH_AUDIO));
                scIcon.setImageResource(audioOn ? R.drawable.icon_volume : R.drawable.icon_mute);
                break;
            case R.id.ll_send_public_message:
                pendingAction = 272;
                dismiss();
                break;
            case R.id.ll_public_message_filter:
                // The icon and toast use the old value. Starting from the default true, a tap
                // stores false and shows icon_all with show_all_message; the next tap stores true
                // and shows icon_at with show_you_message.
                boolean isFilterAll = SharedPrefs.getBoolean(context, "message_filter_live", true);
                SharedPrefs.putBoolean(context, "message_filter_live", !isFilterAll);
                filterIcon.setImageResource(isFilterAll ? R.drawable.icon_all : R.drawable.icon_at);
                Toast.makeText(context, isFilterAll ? R.string.show_all_message : R.string.show_you_message, Toast.LENGTH_SHORT).show();
                break;
            case R.id.ll_camera:
                postEvent(new EventLive(EventLive.SWITCH_CAMERA));
                break;
            case R.id.ll_font_adjust:
                pendingAction = 273;
                dismiss();
                break;
            case R.id.ll_luckyTable:
                pendingAction = 275;
                dismiss();
                break;
            case R.id.ll_setDpi:
                pendingAction = 276;
                dismiss();
                break;
            case R.id.ll_special_effects:
                // The new value goes to SharedPrefs, the event and AppContextHolder, while the
                // icon and toast use the old one: if effects were on, the off icon and
                // close_special_effects are shown.
                boolean isOpenSe = SharedPrefs.getBoolean(context, "isOpenSpecialEffects", true);
                SharedPrefs.putBoolean(context, "isOpenSpecialEffects", !isOpenSe);
                postEvent(new EventLive(EventLive.SWITCH_EFFECTS, !isOpenSe));
                AppContextHolder.getInstance(context.getApplicationContext()).setEnabled(!isOpenSe);
                specialEffectsIcon.setImageResource(isOpenSe ? R.drawable.room_effects_off : R.drawable.room_effects_on);
                Toast.makeText(context, isOpenSe ? R.string.close_special_effects : R.string.open_special_effects, Toast.LENGTH_SHORT).show();

                break;
            case R.id.ll_sticker:
                pendingAction = 277;
                dismiss();
                break;
            case R.id.ll_lock_room:
                pendingAction = 278;
                dismiss();
                break;
            default:
                break;
        }
    }

    public void showAt(View container, int gravity) {
        super.showAtLocation(container, gravity, 0, 0);
        // The reset comes after showing; any earlier dismiss reports the previous code.
        pendingAction = -1;
    }

    /**
     * Receives pendingAction each time the panel is dismissed.
     */
    public abstract void onActionDismissed(int action);

    private void postEvent(EventLive event) {
        EventBus.getDefault().post(event);
    }

}
