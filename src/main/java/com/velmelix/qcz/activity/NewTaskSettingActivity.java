/*
 * Lets the user set a reminder time and optional weekly repeat days for a task type, then submits
 * them as an add or update request. onCreate reads the task from Intent extras, paints all seven
 * day circles unselected, binds the listeners, then restores the repeat checkbox and any saved
 * days from roundValue. Taps on the circles toggle seven boolean day flags in step with the circle
 * colours. The finish button joins those flags into a pipe-separated string and sends an
 * AddTaskEvent or UpdateTaskEvent through HttpClient, chosen by flag. onMessage reads the
 * HttpEvent reply; on success it may close AddTaskActivity or save a TaskModel, then closes this
 * screen.
 */
package com.velmelix.qcz.activity;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.velmelix.R;
import com.velmelix.qcz.model.HttpClient;
import com.velmelix.qcz.model.TaskModel;
import com.velmelix.qcz.model.httpevent.AddTaskEvent;
import com.velmelix.qcz.model.httpevent.HttpEvent;
import com.velmelix.qcz.model.httpevent.UpdateTaskEvent;
import com.velmelix.qcz.util.RayUtils;
import com.velmelix.qcz.view.CircleView;
import com.umeng.analytics.MobclickAgent;

/***
 * 类名：NewTaskSettingActivity
 * <p/>
 * 描述：新建或编辑任务的设置界面
 */
public class NewTaskSettingActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "NewTaskSettingActivity";
    @ViewInject(R.id.back_iv)
    private ImageView backIv;
    @ViewInject(R.id.name_tv)
    private TextView nameTv;
    @ViewInject(R.id.finish_tv)
    private TextView finishTv;
    @ViewInject(R.id.checkbox)
    private CheckBox roundCheckBox;
    @ViewInject(R.id.time_ryt)
    private RelativeLayout timeLayout;
    @ViewInject(R.id.time_tv)
    TextView timeTv;
    @ViewInject(R.id.week_lyt)
    LinearLayout weekLayout;
    /**
     * Circles c0 to c6 stand for the digits 0 to 6 in roundValue, in that order.
     */
    @ViewInject(R.id.c0_tv)
    private CircleView dayCircle0;
    @ViewInject(R.id.c1_tv)
    private CircleView dayCircle1;
    @ViewInject(R.id.c2_tv)
    private CircleView dayCircle2;
    @ViewInject(R.id.c3_tv)
    private CircleView dayCircle3;
    @ViewInject(R.id.c4_tv)
    private CircleView dayCircle4;
    @ViewInject(R.id.c5_tv)
    private CircleView dayCircle5;
    @ViewInject(R.id.c6_tv)
    private CircleView dayCircle6;


    /**
     * Shown in nameTv by resetCircleStyles and sent with add requests only.
     */
    private String typeName;
    /**
     * Defaults to -1 when the extra is absent; it is only sent in the update request.
     */
    private int taskId;
    /**
     * Picks the request on finish: 0 or 2 adds, 1 updates, and any other value sends nothing.
     * onMessage and the analytics events also branch on it.
     */
    private int flag;
    private int typeId;//任务类型id
    /**
     * Held as "H:mm", with an unpadded hour and a two-digit minute; it becomes "8:00" when the
     * extra is empty.
     */
    String selectedTime;

    /**
     * Each flag mirrors its circle's look: true means primary background with white text, false
     * means default background with black text.
     */
    private boolean day0Selected = false;
    private boolean day1Selected = false;
    private boolean day2Selected = false;
    private boolean day3Selected = false;
    private boolean day4Selected = false;
    private boolean day5Selected = false;
    private boolean day6Selected = false;

    /**
     * Set to 1 or 0 by the checkbox listener, but it holds the raw extra (-1 if absent) until the
     * checkbox changes.
     */
    int isRound = 0;
    /**
     * Digits 0 to 6 in ascending order, for example "1|3|5", or "" when no day is picked.
     */
    private String roundValue = "";//周设置，以 | 分隔

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_task_setting);
        ViewUtils.inject(this);
        Intent intent = getIntent();
        this.taskId = intent.getIntExtra("taskId", -1);
        this.typeId = intent.getIntExtra("typeId", -1);
        this.typeName = intent.getStringExtra("typeName");
        this.selectedTime = intent.getStringExtra("time");
        this.isRound = intent.getIntExtra("isRound", -1);
        this.roundValue = intent.getStringExtra("roundValue");
        this.flag = intent.getIntExtra("flag", -1);
        if (TextUtils.isEmpty(selectedTime)) {
            selectedTime = "8:00";
        }
        // Styles are reset before initRoundState so the restored days' colours overwrite the
        // defaults. Listeners are bound first so setChecked(true) in initRoundState also runs the
        // checkbox listener.
        resetCircleStyles();
        bindListeners();
        initRoundState();

        // The event name depends only on flag, and onDestroy logs the matching exit event.
        if (flag == 1) {
            MobclickAgent.onEvent(this, "进入创建任务页面");
        } else {
            MobclickAgent.onEvent(this, "进入编辑任务页面");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The same page name is ended in onPause, so the two strings must stay identical.
        MobclickAgent.onPageStart("进入任务创建页面");
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("进入任务创建页面");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (flag == 1) {
            MobclickAgent.onEvent(this, "退出创建任务页面");
        } else {
            MobclickAgent.onEvent(this, "退出编辑任务页面");
        }
    }


    private void bindListeners() {
        backIv.setOnClickListener(this);
        timeLayout.setOnClickListener(this);
        finishTv.setOnClickListener(this);
        dayCircle0.setOnClickListener(this);
        dayCircle1.setOnClickListener(this);
        dayCircle2.setOnClickListener(this);
        dayCircle3.setOnClickListener(this);
        dayCircle4.setOnClickListener(this);
        dayCircle5.setOnClickListener(this);
        dayCircle6.setOnClickListener(this);
        // Unchecking hides the week row but leaves the day flags set.
        roundCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isRound = 1;
                    weekLayout.setVisibility(View.VISIBLE);
                } else {
                    isRound = 0;
                    weekLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Does nothing beyond showing the time unless isRound is exactly 1.
     */
    private void initRoundState() {
        timeTv.setText(selectedTime);
        if (isRound == 1) {
            roundCheckBox.setChecked(true);
            weekLayout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(roundValue)) {
                // Used as a regex, "|" matches the empty string, so this splits between every
                // character: "0|3" gives "0", "|", "3". The pipe entries match no branch, and each
                // digit selects its day.
                String[] values = roundValue.split("|");
                int length = values.length;
                for (int i = 0; i < length; i++) {
                    // Only "0" to "6" select a circle; other entries are ignored, and a repeated
                    // digit just reapplies the same style.
                    if (values[i].equals("0")) {
                        day0Selected = true;
                        dayCircle0.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                        dayCircle0.setTextColor(getResources().getColor(R.color.white));
                    } else if (values[i].equals("1")) {
                        day1Selected = true;
                        dayCircle1.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                        dayCircle1.setTextColor(getResources().getColor(R.color.white));
                    } else if (values[i].equals("2")) {
                        day2Selected = true;
                        dayCircle2.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                        dayCircle2.setTextColor(getResources().getColor(R.color.white));
                    } else if (values[i].equals("3")) {
                        day3Selected = true;
                        dayCircle3.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                        dayCircle3.setTextColor(getResources().getColor(R.color.white));
                    } else if (values[i].equals("4")) {
                        day4Selected = true;
                        dayCircle4.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                        dayCircle4.setTextColor(getResources().getColor(R.color.white));
                    } else if (values[i].equals("5")) {
                        day5Selected = true;
                        dayCircle5.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                        dayCircle5.setTextColor(getResources().getColor(R.color.white));
                    } else if (values[i].equals("6")) {
                        day6Selected = true;
                        dayCircle6.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                        dayCircle6.setTextColor(getResources().getColor(R.color.white));
                    }
                }
            }
        }
    }


    /**
     * Also puts typeName into the title view.
     */
    private void resetCircleStyles() {
        nameTv.setText(typeName);
        dayCircle0.setTextColor(getResources().getColor(R.color.black));
        dayCircle1.setTextColor(getResources().getColor(R.color.black));
        dayCircle2.setTextColor(getResources().getColor(R.color.black));
        dayCircle3.setTextColor(getResources().getColor(R.color.black));
        dayCircle4.setTextColor(getResources().getColor(R.color.black));
        dayCircle5.setTextColor(getResources().getColor(R.color.black));
        dayCircle6.setTextColor(getResources().getColor(R.color.black));
        dayCircle0.setBackgroundColor(getResources().getColor(R.color.defaultBackgroundColor));
        dayCircle1.setBackgroundColor(getResources().getColor(R.color.defaultBackgroundColor));
        dayCircle2.setBackgroundColor(getResources().getColor(R.color.defaultBackgroundColor));
        dayCircle3.setBackgroundColor(getResources().getColor(R.color.defaultBackgroundColor));
        dayCircle4.setBackgroundColor(getResources().getColor(R.color.defaultBackgroundColor));
        dayCircle5.setBackgroundColor(getResources().getColor(R.color.defaultBackgroundColor));
        dayCircle6.setBackgroundColor(getResources().getColor(R.color.defaultBackgroundColor));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.time_ryt:
                showTimePicker();
                break;
            case R.id.finish_tv:
                // Rebuilt from the day flags on every submit, whatever isRound holds, so days
                // picked before unchecking are still sent.
                roundValue = "";
                if (day0Selected) {
                    roundValue += "|" + 0;
                }
                if (day1Selected) {
                    roundValue += "|" + 1;
                }
                if (day2Selected) {
                    roundValue += "|" + 2;
                }
                if (day3Selected) {
                    roundValue += "|" + 3;
                }
                if (day4Selected) {
                    roundValue += "|" + 4;
                }
                if (day5Selected) {
                    roundValue += "|" + 5;
                }
                if (day6Selected) {
                    roundValue += "|" + 6;
                }
                // Drops the leading pipe: days 1, 3 and 5 give "|1|3|5", which becomes "1|3|5".
                // With no days selected the value stays "".
                if (!TextUtils.isEmpty(roundValue)) {
                    roundValue = roundValue.substring(1);
                }
                if (flag == 0 || flag == 2) {
                    // The login name comes from the "sp_user" preferences and is "" if never
                    // stored.
                    SharedPreferences sharedPreferences = getSharedPreferences("sp_user", MODE_PRIVATE);
                    AddTaskEvent event = new AddTaskEvent(sharedPreferences.getString("loginname", ""), typeId, typeName, selectedTime, isRound, roundValue);
                    // The handler from getHandler goes with the request; onMessage expects the
                    // reply as an HttpEvent in a Message's obj.
                    new HttpClient(this, getHandler(), event).send();
                } else if (flag == 1) {
                    // Update sends taskId and isRound as strings and does not send typeId or
                    // typeName.
                    UpdateTaskEvent event = new UpdateTaskEvent(taskId + "", selectedTime, isRound + "", roundValue);
                    new HttpClient(this, getHandler(), event).send();
                }

                break;
            case R.id.c0_tv:
                // Each circle case toggles its own flag and swaps its colours together, so flag
                // and look never drift apart.
                if (day0Selected) {
                    day0Selected = false;
                    dayCircle0.setTextColor(getResources().getColor(R.color.black));
                    dayCircle0.setBackgroundColor(getResources().getColor(R.color.defaultBackgroundColor));
                } else {
                    day0Selected = true;
                    dayCircle0.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    dayCircle0.setTextColor(getResources().getColor(R.color.white));
                }
                break;
            case R.id.c1_tv:
                if (day1Selected) {
                    day1Selected = false;
                    dayCircle1.setTextColor(getResources().getColor(R.color.black));
                    dayCircle1.setBackgroundColor(getResources().getColor(R.color.defaultBackgroundColor));
                } else {
                    day1Selected = true;
                    dayCircle1.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    dayCircle1.setTextColor(getResources().getColor(R.color.white));
                }
                break;
            case R.id.c2_tv:
                if (day2Selected) {
                    day2Selected = false;
                    dayCircle2.setTextColor(getResources().getColor(R.color.black));
                    dayCircle2.setBackgroundColor(getResources().getColor(R.color.defaultBackgroundColor));
                } else {
                    day2Selected = true;
                    dayCircle2.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    dayCircle2.setTextColor(getResources().getColor(R.color.white));
                }

                break;
            case R.id.c3_tv:
                if (day3Selected) {
                    day3Selected = false;
                    dayCircle3.setTextColor(getResources().getColor(R.color.black));
                    dayCircle3.setBackgroundColor(getResources().getColor(R.color.defaultBackgroundColor));
                } else {
                    day3Selected = true;
                    dayCircle3.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    dayCircle3.setTextColor(getResources().getColor(R.color.white));
                }
                break;
            case R.id.c4_tv:
                if (day4Selected) {
                    day4Selected = false;
                    dayCircle4.setTextColor(getResources().getColor(R.color.black));
                    dayCircle4.setBackgroundColor(getResources().getColor(R.color.defaultBackgroundColor));
                } else {
                    day4Selected = true;
                    dayCircle4.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    dayCircle4.setTextColor(getResources().getColor(R.color.white));
                }
                break;
            case R.id.c5_tv:
                if (day5Selected) {
                    day5Selected = false;
                    dayCircle5.setTextColor(getResources().getColor(R.color.black));
                    dayCircle5.setBackgroundColor(getResources().getColor(R.color.defaultBackgroundColor));
                } else {
                    day5Selected = true;
                    dayCircle5.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    dayCircle5.setTextColor(getResources().getColor(R.color.white));
                }
                break;
            case R.id.c6_tv:
                if (day6Selected) {
                    day6Selected = false;
                    dayCircle6.setTextColor(getResources().getColor(R.color.black));
                    dayCircle6.setBackgroundColor(getResources().getColor(R.color.defaultBackgroundColor));
                } else {
                    day6Selected = true;
                    dayCircle6.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    dayCircle6.setTextColor(getResources().getColor(R.color.white));
                }
                break;
        }

    }

    /**
     * The dialog always opens at 8:00 in 24-hour mode, not at the current selectedTime.
     */
    private void showTimePicker() {
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Only the minute is zero-padded: 9 and 5 give "9:05", and 14 and 30 give "14:30".
                if (minute < 10) {
                    selectedTime = hourOfDay + ":0" + minute;
                } else {
                    selectedTime = hourOfDay + ":" + minute;
                }
                timeTv.setText(selectedTime);
            }
        }, 8, 0, true);
        timePickerDialog.show();
    }

    @Override
    public void onMessage(Message message) {
        // The cast assumes every message delivered here carries an HttpEvent.
        HttpEvent httpEvent = (HttpEvent) message.obj;
        if (httpEvent.success) {
            // With flag 0, success also closes AddTaskActivity through its static activityInstance
            // before this screen finishes.
            if (flag == 0) {
                AddTaskActivity.activityInstance.finish();
            } else if (flag == 2) {
                // With flag 2, the submitted values are also saved as a TaskModel; no task id is
                // set on it.
                TaskModel taskModel = new TaskModel();
                taskModel.setTypeid(typeId);
                taskModel.setTypeName(typeName);
                taskModel.setTime(selectedTime);
                taskModel.setIsRound(isRound);
                taskModel.setRoundValue(roundValue);
                taskModel.save();
            }
            finish();
        } else {
            // Every response without success shows the network error toast and keeps this screen
            // open.
            RayUtils.showShortToast(NewTaskSettingActivity.this, getString(R.string.error_network));
        }
    }

}
