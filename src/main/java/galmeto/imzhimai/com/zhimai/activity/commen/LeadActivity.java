package galmeto.imzhimai.com.zhimai.activity.commen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.LoginRegistActivity;
import galmeto.imzhimai.com.zhimai.activity.ZhiMaiMainActivity;
import galmeto.imzhimai.com.zhimai.activity.regist.RegistCompleteInformationAcitvity;
import galmeto.imzhimai.com.zhimai.commen.Values;

/**
 * Guide pages shown once after a new version is installed (the splash screen has already stored
 * the version). The button on the last page goes on the way the splash screen would have and
 * closes the guide.
 */
public class LeadActivity extends Activity {
    private static final String[] PAGE_TEXTS = {"看同行动态\n分享你的见闻", "结识行业人脉\n加好友一键搞定", "随时随地\n与好友畅聊"};

    private ViewPager lead_viewpager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lead);
        lead_viewpager = (ViewPager) findViewById(R.id.lead_viewpager);
        lead_viewpager.setAdapter(new LeadPagerAdapter());
    }

    /**
     * The splash screen's route: no user goes to login, a user without "company" or with a missing
     * or empty "name" goes to complete the information, anyone else to the main screen.
     */
    private void goNext() {
        AVUser user = AVUser.getCurrentUser();
        if (user != null) {
            if (user.has("company") && user.has("name") && user.getString("name") != null
                    && !user.getString("name").equals("")) {
                startActivity(new Intent(this, ZhiMaiMainActivity.class));
            } else {
                Intent goComplet = new Intent(this, RegistCompleteInformationAcitvity.class);
                startActivityForResult(goComplet, Values.SPLASH_TO_COMPLET_INFORMATION_REQUEST_CODE);
            }
        } else {
            startActivity(new Intent(this, LoginRegistActivity.class));
        }
        finish();
    }

    private class LeadPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return PAGE_TEXTS.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = LayoutInflater.from(LeadActivity.this).inflate(R.layout.item_lead_page, container, false);
            ((TextView) page.findViewById(R.id.lead_page_text)).setText(PAGE_TEXTS[position]);
            Button start = (Button) page.findViewById(R.id.lead_page_bt_start);
            // Only the last page carries the button.
            if (position == PAGE_TEXTS.length - 1) {
                start.setVisibility(View.VISIBLE);
                start.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goNext();
                    }
                });
            } else {
                start.setVisibility(View.INVISIBLE);
            }
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
