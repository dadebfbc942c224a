/*
 * Base fragment that funnels work through one Handler, so helper methods can be called from any
 * thread while the effects run on the handler's looper. Each helper posts a message whose what
 * code picks the action: invoking the subclass's call(), showing a toast, or showing or hiding a
 * loading overlay. The overlay views are looked up inside the view given to showLoadingDialog and
 * kept in fields. cancelLoading therefore hides only what the latest show found. Subclasses supply
 * findViews, addAction, call and onClick.
 */
package galmeto.imzhimai.com.zhimai.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.ZhiMaiMainActivity;
import galmeto.imzhimai.com.zhimai.commen.Values;

public abstract class BaseFragment  extends Fragment implements View.OnClickListener {

    protected ZhiMaiMainActivity mainActivity;

    /**
     * Fragments made with the no-argument constructor leave mainActivity null, so subclasses
     * relying on it must use this one.
     */
    public BaseFragment(ZhiMaiMainActivity mainActivity){
        this.mainActivity = mainActivity;
    }

    public BaseFragment(){
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void onSelected(){}


    public abstract void addAction();

    public abstract void findViews(View view);

    public abstract void call(int callID,Object...objects);


    /**
     * Created with no looper argument, so messages run on the looper of the thread that builds the
     * fragment. For CALL_FUNCTION, obj must be an Object[] or null. A what code that matches none
     * of the branches is ignored.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == Values.CALL_FUNCTION) {
                if (msg.obj == null) {
                    call(msg.arg1);
                } else {
                    call(msg.arg1, (Object[])msg.obj);
                }
            }else if (msg.what == Values.SHOW_TOAST_TEXT){
                Toast.makeText(getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
            }else if (msg.what == Values.WHAT_SHOW_LOADING_DIALOG){
                showLoadingConfirm((View)msg.obj);
            }else if (msg.what == Values.WHAT_SHOW_CANCLE_LOADING){
                cancelLoadingConfirm();
            }
        }
    };

    public abstract void onClick(View v);


    /**
     * The varargs array travels as obj and callID as arg1. call() runs later on the handler
     * thread, not before this returns, and with no extra arguments it gets an empty array.
     */
    public void runCallFunctionInHandler(int callID, Object ... args) {
        sendMessageToHanler(Values.CALL_FUNCTION, args, callID);
    }

    public  void showToastText(String text){
        sendMessageToHanler(Values.SHOW_TOAST_TEXT ,text);
    }

    /**
     * obtainMessage takes a pooled Message already targeted at this handler, and sendToTarget
     * queues it there.
     */
    public void sendMessageToHanler(int what,int arg1) {
        Message message = handler.obtainMessage();
        message.what = what;
        message.arg1 = arg1;
        message.sendToTarget();
    }

    public void sendMessageToHanler(int what) {
        Message message = handler.obtainMessage();
        message.what = what;
        message.sendToTarget();
    }

    public void sendMessageToHanler(int what, Object obj) {
        Message message = handler.obtainMessage();
        message.what = what;
        message.obj = obj;
        message.sendToTarget();
    }

    public void sendMessageToHanler(int what, Object obj,int arg1) {
        Message message = handler.obtainMessage();
        message.what = what;
        message.obj = obj;
        message.arg1 = arg1;
        message.sendToTarget();
    }

    public void showLoadingDialog(View view) {
        sendMessageToHanler(Values.WHAT_SHOW_LOADING_DIALOG, view);
    }

    public void cancleLoading() {
        sendMessageToHanler(Values.WHAT_SHOW_CANCLE_LOADING);
    }



    private View show_loading;
    private View linearShowLoading;
    private ImageView spaceshipImage;

    /**
     * Giving the overlay a click listener, even an empty one, makes it clickable, so taps on it
     * are consumed instead of reaching views underneath.
     */
    private void initLoadingFindView(View view) {
        show_loading = view.findViewById(R.id.show_loading);
        linearShowLoading = view.findViewById(R.id.linearShowLoading);
        spaceshipImage = (ImageView) view.findViewById(R.id.spaceshipImage);
        if (show_loading != null) {
            show_loading.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }

    /**
     * The fields are overwritten on every call. If any of the three views is missing from the
     * given layout, nothing is shown and no animation starts.
     */
    private void showLoadingConfirm(View view){
        initLoadingFindView(view);
        if (show_loading != null && linearShowLoading != null && spaceshipImage != null) {
            show_loading.setVisibility(View.VISIBLE);
            linearShowLoading.setVisibility(View.VISIBLE);
            Animation loadingAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.loading_animation);
            spaceshipImage.startAnimation(loadingAnimation);
        }
    }

    /**
     * Acts on the views found by the last showLoadingConfirm; before any show the fields are null
     * and this does nothing.
     */
    private void cancelLoadingConfirm(){
        if (show_loading != null && linearShowLoading != null && spaceshipImage != null) {
            show_loading.setVisibility(View.GONE);
            linearShowLoading.setVisibility(View.GONE);
            spaceshipImage.clearAnimation();
        }
    }

}
