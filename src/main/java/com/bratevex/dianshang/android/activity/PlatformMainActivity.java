/*
 * Holds a bottom bar of four radio buttons that swap MessageFragment, PlatformFragment,
 * FindFragment and MineFragment into R.id.platform_content. onCreate reads the "target", "execute"
 * and "IS_LOGIN" extras. initView then adds the fragment whose tag equals TARGET and highlights
 * its button. A click replaces the fragment only when that tab's IS_ flag is not already set, and
 * initState clears all four flags and resets every icon first, so the flag set afterwards marks
 * the one current tab. The message and setting tabs require a login; without one they stop
 * IMMessageGetService, clear the login info and switch to LoginActivity. Back presses go first to
 * the fragment registered through setSelectedFragment, then to a two-press exit.
 */
package com.bratevex.dianshang.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Toast;

import com.bratevex.dianshang.android.R;
import com.bratevex.dianshang.android.bnservice.IMMessageGetService;
import com.bratevex.dianshang.android.command.BNDialog;
import com.bratevex.dianshang.android.command.BackHandledFragment;
import com.bratevex.dianshang.android.command.BackHandledInterface;
import com.bratevex.dianshang.android.command.BratevexFragmentActivity;
import com.bratevex.dianshang.android.command.SysApplication;
import com.bratevex.dianshang.android.common.APPConstants;
import com.bratevex.dianshang.android.vo.LoginUserInfo;

public class PlatformMainActivity extends BratevexFragmentActivity implements View.OnClickListener, BackHandledInterface {
    /**
     * Static and assigned in onCreate, so it stays null until the first instance is created. A
     * message whose what equals TAG_UNREAD_MSG switches the message button to its unread icon.
     */
    public static Handler RefrushHandler;
    private RadioButton msgBtn;
    private RadioButton platformBtn;
    private RadioButton findBtn;
    private RadioButton settingBtn;
    private Activity activity;
    /**
     * One flag per tab; onClick reads them to skip replacing the fragment that is already shown.
     */
    private boolean IS_MSG = false;
    private boolean IS_PLATFORM = false;
    private boolean IS_FIND = false;
    private boolean IS_SETTING = false;
    /**
     * Taken from the "IS_LOGIN" extra and passed to MessageFragment only when initView adds it;
     * initView and onPause both reset it to false.
     */
    private boolean isLogin = false;
    // 未读消息
    public static int TAG_UNREAD_MSG = 70001;
    //添加Fragment标识
    public String TAG_MESSAGE = "MESSAGE";
    public String TAG_PLATFORM = "PLATFORM";
    public String TAG_FIND = "FIND";
    public String TAG_SETTING = "SETTING";
    
    private BNDialog bnDialog;
    
    public static Context context;
    
    private Context cxt;
    
    private BackHandledFragment mBackHandedFragment;
    
    private boolean hadIntercept;
    
    //根据传入参数判断本次执行调取的是哪个页面
    private String TARGET = "PLATFORM";
    //根据传入参数判断本次执行跳出的页面的方法名称
    private String EXECUTE_TYPE = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SysApplication.getInstance().exit();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.platform_main);

        Intent resIntent = getIntent();
        if(resIntent.hasExtra("target")){
            TARGET = resIntent.getStringExtra("target");
        }
        
        if(resIntent.hasExtra("execute")){
            EXECUTE_TYPE = resIntent.getStringExtra("execute");
        }
        
        if(resIntent.hasExtra("IS_LOGIN")){
            isLogin = resIntent.getBooleanExtra("IS_LOGIN", false);
        }
        
        // Must follow setContentView, because initView looks up the buttons in that layout.
        initView();
        
        // Created after initView so that msgBtn is already set when a message arrives.
        RefrushHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // 处理未读消息
                if (msg.what == TAG_UNREAD_MSG) {
                    msgBtn.setCompoundDrawablesWithIntrinsicBounds(null, msgBtn.getResources().getDrawable(R.drawable.icon_xx_btn2), null, null);
                }

            }

        };
    }

    public void initView() {
        msgBtn = (RadioButton)findViewById(R.id.platform_msg_btn);
        msgBtn.setOnClickListener(this);
        platformBtn = (RadioButton)findViewById(R.id.platform_pt_btn);
        platformBtn.setOnClickListener(this);
        findBtn = (RadioButton)findViewById(R.id.platform_find_btn);
        findBtn.setOnClickListener(this);
        settingBtn = (RadioButton)findViewById(R.id.platform_setting_btn);
        settingBtn.setOnClickListener(this);
        bnDialog = new BNDialog(this);
        
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        
        // initState runs before each flag is set, because it clears all four flags and resets
        // every icon; the *_btn3 drawable and the yellow text then mark the chosen tab.
        if(TARGET.equals(TAG_MESSAGE)){
            initState();
            IS_MSG = true;
            ft.add(R.id.platform_content, new MessageFragment(this, isLogin,this));
            msgBtn.setCompoundDrawablesWithIntrinsicBounds(null, msgBtn.getResources().getDrawable(R.drawable.icon_xx_btn3), null, null);
            msgBtn.setTextColor(msgBtn.getResources().getColor(R.color.font_yellow));
            // Reset once MessageFragment has received it, so later tab switches create
            // MessageFragment with false.
            isLogin = false;
            msgBtn.setChecked(true);
        }else if(TARGET.equals(TAG_PLATFORM)){
            initState();
            IS_PLATFORM = true;
            ft.add(R.id.platform_content, new PlatformFragment(this,this));
            platformBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_pt_btn3), null, null);
            platformBtn.setTextColor(platformBtn.getResources().getColor(R.color.font_yellow));
            platformBtn.setChecked(true);
        }else if(TARGET.equals(TAG_FIND)){
            initState();
            IS_FIND = true;
            ft.add(R.id.platform_content, new FindFragment(this));
            findBtn.setCompoundDrawablesWithIntrinsicBounds(null, findBtn.getResources().getDrawable(R.drawable.icon_fx_btn3), null, null);
            findBtn.setChecked(true);
            findBtn.setTextColor(findBtn.getResources().getColor(R.color.font_yellow));
        }else if(TARGET.equals(TAG_SETTING)){
            initState();
            IS_SETTING = true;
            ft.add(R.id.platform_content, new MineFragment(this));
            settingBtn.setCompoundDrawablesWithIntrinsicBounds(null, settingBtn.getResources().getDrawable(R.drawable.icon_wd_btn3), null, null);
            settingBtn.setChecked(true);
            settingBtn.setTextColor(settingBtn.getResources().getColor(R.color.font_yellow));
        }
        ft.commit();
        
        initExecute(EXECUTE_TYPE);
        
    }
    
    public void initExecute(String type){
         
        
         
    }

    @Override
    public void onClick(View v) {
        LoginUserInfo login = LoginUserInfo.getIntance();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (v.getId() == R.id.platform_msg_btn) {
            // Without a login this tab does not switch fragments: it stops the message service if
            // it is running, clears the login info and finishes this activity after starting
            // LoginActivity.
            if(!login.isLogin()){
                if (APPConstants.isServiceRunning(this, "com.bratevex.dianshang.android.bnservice.IMMessageGetService")) {
                    Intent stopintent = new Intent(this, IMMessageGetService.class);
                    stopService(stopintent);
                }
                LoginUserInfo.DelLoginUserInfo();
                Intent intent = new Intent();
                intent.setClass(this,LoginActivity.class);
                startActivity(intent);
                finish();
            }else {
                // Tapping the current tab again does nothing, because its flag is already set.
                if (!IS_MSG) {
                    initState();
                    IS_MSG = true;
                    // None of these replacements is added to the back stack, so onBackPressed sees
                    // a count of zero after them.
                    ft.replace(R.id.platform_content, new MessageFragment(this,false,this)).commit();
                    msgBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_xx_btn3), null, null);
                    msgBtn.setTextColor(msgBtn.getResources().getColor(R.color.font_yellow));
                }
            }
            
        } else if (v.getId() == R.id.platform_pt_btn) {
            // Unlike the message and setting tabs, this tab and the find tab switch without
            // checking the login.
            if (!IS_PLATFORM) {
                initState();
                IS_PLATFORM = true;
                ft.replace(R.id.platform_content, new PlatformFragment(this,this)).commit();
                platformBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_pt_btn3), null, null);
                platformBtn.setTextColor(platformBtn.getResources().getColor(R.color.font_yellow));
            }
        } else if (v.getId() == R.id.platform_find_btn) {
            if (!IS_FIND) {
                initState();
                IS_FIND = true;
                ft.replace(R.id.platform_content, new FindFragment(this)).commit();
                findBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_fx_btn3), null, null);
                findBtn.setTextColor(findBtn.getResources().getColor(R.color.font_yellow));
            }
        } else if (v.getId() == R.id.platform_setting_btn) {
            if(!login.isLogin()){
                if (APPConstants.isServiceRunning(this, "com.bratevex.dianshang.android.bnservice.IMMessageGetService")) {
                    Intent stopintent = new Intent(this, IMMessageGetService.class);
                    stopService(stopintent);
                }
                LoginUserInfo.DelLoginUserInfo();
                Intent intent = new Intent();
                intent.setClass(this,LoginActivity.class);
                startActivity(intent);
                finish();
            }else {
                if(!IS_SETTING){
                    initState();
                    IS_SETTING = true;
                    ft.replace(R.id.platform_content, new MineFragment(this)).commit();
                    settingBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_wd_btn3), null, null);
                    settingBtn.setTextColor(settingBtn.getResources().getColor(R.color.font_yellow));
                }
            }
            
        }
    }

    /**
     * Clears all tab flags and resets the icons; callers set the chosen flag afterwards.
     */
    public void initState() {
        IS_MSG = false;
        IS_PLATFORM = false;
        IS_FIND = false;
        IS_SETTING = false;
        initBtns();
    }

    /**
     * Restores each button's unselected icon and bottom_font text color.
     */
    public void initBtns() {
        msgBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_xx_btn), null, null);
        msgBtn.setTextColor(msgBtn.getResources().getColor(R.color.bottom_font));
        platformBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_pt_btn), null, null);
        platformBtn.setTextColor(platformBtn.getResources().getColor(R.color.bottom_font));
        findBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_fx_btn), null, null);
        findBtn.setTextColor(findBtn.getResources().getColor(R.color.bottom_font));
        settingBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_wd_btn), null, null);
        settingBtn.setTextColor(settingBtn.getResources().getColor(R.color.bottom_font));
    }

    @Override
    protected void onPause() {
        super.onPause();
        isLogin = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    /**
     * Stores the fragment that onBackPressed asks first.
     */
    @Override
    public void setSelectedFragment(BackHandledFragment selectedFragment) {
        this.mBackHandedFragment = selectedFragment;
    }
    
    /**
     * Starts at 0, so the first back press is always more than 2000 ms later and shows the toast.
     */
    private long firstTime =0;
    
    /**
     * A press within 2000 ms of the last toast exits through super.onBackPressed: presses at t and
     * t+1500 exit, while a second press at t+2500 shows the toast again and moves firstTime to
     * t+2500.
     */
    @Override
    public void onBackPressed() {
        // The activity handles back only when no fragment is registered or the registered one
        // returns false, as PlatformFragment always does.
        if(mBackHandedFragment == null || !mBackHandedFragment.onBackPressed()){
            if(getSupportFragmentManager().getBackStackEntryCount() == 0){
                long secondTime = System.currentTimeMillis();
                if(secondTime - firstTime > 2000){
                    Toast.makeText(this, "再按一次退出美淘", Toast.LENGTH_SHORT).show();
                    firstTime = secondTime;
                }else {
                    super.onBackPressed();
                }
            }else {
                // With entries on the back stack, the press calls SysApplication's exit and does
                // not pop an entry.
                SysApplication.getInstance().exit();
            }
            
        }
    }
    
}
