/*
 * Listens to the microphone, estimates the pitch of each audio frame with TarsosDSP's FFT_YIN
 * detector, and shows whether the guitar string picked with one of six knob buttons is in tune.
 * Each pitch frame goes from the capture thread to the UI thread and into handlePitch. handlePitch
 * compares it with the selected string's Hz window through checkPitchRange, which sets the note
 * text, the tick and the too-high or too-low labels, and feeds updateCounters. The counters hold
 * run lengths of identical outcomes: a long in-tune run plays a ding, and in auto mode a long
 * too-low or too-high run triggers a spoken hint. Auto mode walks the strings in a fixed order,
 * moving on each time the ding finishes. Capture starts only once RECORD_AUDIO is granted and is
 * stopped in onDestroy.
 */
package com.telrevan.www.metronome_supermen_xiaomi;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.common.base.ui.BaseAdActivity;
import app.common.base.util.SoundPlayer;
import app.common.base.util.manager.AdManager;
import app.common.base.util.manager.SpeechManager;

import be.tarsos.dsp.AudioDispatcher;
import be.tarsos.dsp.AudioEvent;
import be.tarsos.dsp.io.android.AudioDispatcherFactory;
import be.tarsos.dsp.pitch.PitchDetectionHandler;
import be.tarsos.dsp.pitch.PitchDetectionResult;
import be.tarsos.dsp.pitch.PitchProcessor;

import com.carlos.voiceline.mylibrary.VoiceLineView;
import com.telrevan.metronomeplus.R;

import java.util.ArrayList;
import java.util.Random;

public class GuitarTuner extends BaseAdActivity {
    //控件
    public ImageButton autoButton, leftButton1, leftButton2, leftButton3, rightButton1, rightButton2, rightButton3;
    public TextView noteText, tooHighText, tooLowText;

    /**
     * Set true in onResume and false in onPause; pitch frames that arrive while it is false do not
     * touch the UI or the counters.
     */
    public boolean resumed;
    /**
     * Non-null once capture has started; startAudioDispatcher checks it so only one capture thread
     * runs, and onDestroy stops it.
     */
    public AudioDispatcher audioDispatcher;
    /**
     * Loaded from "FirstAnZhuang"; while true, checkPermissions does not show the settings dialog.
     * It is written back as false after the first check.
     */
    public Boolean firstRunFlag;
    public ImageView tuneOkImage;
    /**
     * Boxed Boolean that is unboxed in many places, so loadPreferences must assign it before any
     * UI setup reads it.
     */
    public Boolean autoMode;
    /**
     * Each counter holds the number of consecutive frames with the same outcome, because
     * updateCounters zeroes all the others on every frame.
     */
    public int tooLowCount, e1Count, bCount, gCount, dCount, aCount, eCount, tooHighCount;//音阶次数
    /**
     * Auto-mode step from 1 to 6, spoken to the user as "left string N" and mapped to a
     * selectString id when the ding completes; 7 means the sequence is done.
     */
    public int stringIndex;
    /**
     * Created lazily on the first in-tune run and reused afterwards.
     */
    public SoundPlayer soundPlayer;//音频播放器
    public SharedPreferences prefs;
    public VoiceLineView voiceLine;
    public LinearLayout bannerLayout;

    /**
     * Returns null when the app is ad-free, so no banner is placed; otherwise it looks the
     * container up once and caches it in bannerLayout.
     */
    @Override
    public ViewGroup getBannerContainer() {
        if (AdManager.getInstance().isAdFree()) {
            return null;
        }
        if (bannerLayout == null) {
            bannerLayout = findViewById(R.id.Banner_guitarTunerActivity);
        }
        return bannerLayout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guitar_tuner);
        prefs = getSharedPreferences("save", MODE_PRIVATE);
        // Must run before initToolbar and initGuitarViews, which both read autoMode.
        loadPreferences();
        AdManager.getInstance().attach(this);//获取单例对象
        initToolbar();//初始化工具条
        initGuitarViews();//初始化吉他和声音播放器
        // If the permission is already granted, this call starts capture immediately; otherwise
        // capture waits for onRequestPermissionsResult.
        checkPermissions();//检测权限
        //安卓6.0以下可以直接开启音调调节
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Below API 23 permissions are granted at install, so checkPermissions has usually
            // started capture already; the null check in startAudioDispatcher turns this second
            // call into a no-op.
            startAudioDispatcher();
        }
    }

    /**
     * Sets up the shared toolbar: the left button closes the screen and the right button
     * (autoButton) toggles auto mode.
     */
    public void initToolbar() {
        final ImageButton barleftButton1 = findViewById(R.id.barLeftButton);
        final TextView barleftTextView = findViewById(R.id.barLeftTextView);

        ImageButton barleftButton2 = findViewById(R.id.barLeftButton2);
        autoButton = findViewById(R.id.barRightButton);
        ImageButton barrightButton2 = findViewById(R.id.barRightButton2);
        final TextView barrightTextView = findViewById(R.id.barRightTextView);
        final TextView barTitleText = findViewById(R.id.bartitleText);

        barleftButton1.setImageResource(R.drawable.nav_icon_close);
        autoButton.setImageResource(R.drawable.btn_zidong);

        barTitleText.setText("调音器");
        barTitleText.setTextColor(Color.WHITE);
        barTitleText.setTextSize(17);

        barleftTextView.setText("返回");
        barrightTextView.setText("自动");

        barleftTextView.setVisibility(View.GONE);
        barrightTextView.setVisibility(View.VISIBLE);

        barleftButton1.setVisibility(View.VISIBLE);

        barleftButton2.setVisibility(View.GONE);
        barrightButton2.setVisibility(View.GONE);

        barleftButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //设置是否自动调音
        if (autoMode) {
            autoButton.setSelected(true);
        }
        autoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each toggle is persisted, so the next launch starts in the same mode.
                autoMode = !autoMode;
                autoButton.setSelected(autoMode);
                saveAutoMode(autoMode);
                // Turning auto mode on restarts the sequence at step 1 with the low E knob (id 3,
                // window 81–84 Hz). Turning it off keeps whatever string is currently selected.
                if (autoMode) {
                    stringIndex = 1;
                    SpeechManager.getInstance().speak("开始调音，请保持周围环境安静，请拨动左边第" + stringIndex + "根琴弦");

                    tooLowCount = tooHighCount = 0;//清空音调高低计数

                    selectString(3);//选中E弦
                }
            }
        });
    }

    /**
     * Both defaults are true, so a fresh install starts in auto mode and counts as a first run.
     */
    public void loadPreferences() {
        autoMode = prefs.getBoolean("zidong", true);
        firstRunFlag = prefs.getBoolean("FirstAnZhuang", true);
    }

    // 保存是否自动调音
    public void saveAutoMode(Boolean autoModeFlag) {
        // commit() writes synchronously and runs on the UI thread here.
        prefs.edit().putBoolean("zidong", autoModeFlag).commit();
    }

    // 保存是第一次安装
    public void saveFirstRunFlag(Boolean firstRunFlag) {
        prefs.edit().putBoolean("FirstAnZhuang", firstRunFlag).commit();
    }

    //检测权限
    public final void checkPermissions() {
        //没权限的权限列表
        ArrayList<String> permissionsToRequestList = new ArrayList<String>();
        //需要检测的权限
        String[] permissions = {     //所有需要检测的权限.开启录音权限是调音前提
                android.Manifest.permission.RECORD_AUDIO,
                Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.GET_TASKS,
                Manifest.permission.SYSTEM_ALERT_WINDOW,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.SYSTEM_ALERT_WINDOW,
                Manifest.permission.REQUEST_INSTALL_PACKAGES
        };
        //对权限列表循环判断
        for (String perm : permissions) {
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequestList.add(perm);//没有权限，添加到权限列表
                Log.v("打印", "无权限" + perm);
                //如果录音权限没有开启,弹窗提示并且跳转到手机权限设置页,第一次安装不用
                if (!firstRunFlag) {
                    if (perm.equals(android.Manifest.permission.RECORD_AUDIO)) {
                        showMicPermissionDialog();
                    }
                }
            }
        }
        //已有录音权限时开始调音
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            startAudioDispatcher();//开始调音
        }

        //申请权限列表
        String[] permissionsToRequest = new String[permissionsToRequestList.size()];
        //如果没权限,申请权限
        if (!permissionsToRequestList.isEmpty()) {
            ActivityCompat.requestPermissions(
                    this,
                    permissionsToRequestList.toArray(permissionsToRequest),
                    123);
        }
        //保存第一次安装的标记
        saveFirstRunFlag(false);
    }

    //弹窗提示权限
    public void showMicPermissionDialog() {
        new AlertDialog.Builder(this)
                .setTitle("提示") // 设置对话框的标题
                .setMessage("调音器需要开启麦克风权限后才能正常使用,开启权限后重启应用!!!") // 设置对话框的内容
                .setIcon(R.mipmap.ic_launcher) // 设置对话框的图标
                // 设置确定按钮，并给按钮设置一个点击监听器
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        GuitarTuner.this.startActivity(createAppSettingsIntent(GuitarTuner.this));
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .create()  // 创建对话框
                .show(); // 显示对话框
    }

    //创建打开应用权限页面的Intent
    public static Intent createAppSettingsIntent(Context context) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //判断安装版本(9以上,以下)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
        }
        return intent;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    /**
     * Looks up the six knob buttons, sizes them from the guitar image once it is laid out, and
     * gives each one a click listener that selects its string.
     */
    public final void initGuitarViews() {
        //初始化控件
        final ImageView guitarImage = findViewById(R.id.guitarImg);
        leftButton1 = findViewById(R.id.gLeft1);
        leftButton2 = findViewById(R.id.gLeft2);
        leftButton3 = findViewById(R.id.gLeft3);
        rightButton1 = findViewById(R.id.gRight1);
        rightButton2 = findViewById(R.id.gRight2);
        rightButton3 = findViewById(R.id.gRight3);

        //初始化琴弦位置
        final RelativeLayout.LayoutParams leftLayoutParams1 = (RelativeLayout.LayoutParams) leftButton1.getLayoutParams();
        final RelativeLayout.LayoutParams leftLayoutParams2 = (RelativeLayout.LayoutParams) leftButton2.getLayoutParams();
        final RelativeLayout.LayoutParams leftLayoutParams3 = (RelativeLayout.LayoutParams) leftButton3.getLayoutParams();

        final RelativeLayout.LayoutParams rightLayoutParams1 = (RelativeLayout.LayoutParams) rightButton1.getLayoutParams();
        final RelativeLayout.LayoutParams rightLayoutParams2 = (RelativeLayout.LayoutParams) rightButton2.getLayoutParams();
        final RelativeLayout.LayoutParams rightLayoutParams3 = (RelativeLayout.LayoutParams) rightButton3.getLayoutParams();
        //等待绘制好吉他后,设置初始化
        guitarImage.post(new Runnable() {
            @Override
            public void run() {
                float guitarHeight = guitarImage.getHeight();

                //按吉他图片高度(1372)换算旋钮控件的尺寸,宽高比为192:180
                float referenceHeight = 1372f;
                // Example: with a height of 1372, the knob is 175 × 164 (175·180/192 = 164.06,
                // truncated), with top margins of 135 and 235. With a height of 686 it is 87 × 82,
                // with margins of 67 and 117.
                float knobSize = 175f * guitarHeight / referenceHeight;
                int knobWidth = (int) knobSize;
                int knobHeight = (int) (knobSize * 180f / 192f);
                //设置旋钮控件的高度
                int knobTopMargin = (int) (135f * guitarHeight / referenceHeight);
                // The first knob in each column gets the larger margin; the two below it are
                // spaced by knobTopMargin.
                int firstKnobTopMargin = (int) (235f * guitarHeight / referenceHeight);
                leftLayoutParams1.width = knobWidth;
                leftLayoutParams1.height = knobHeight;
                leftLayoutParams1.topMargin = firstKnobTopMargin;

                leftLayoutParams2.width = knobWidth;
                leftLayoutParams2.height = knobHeight;
                leftLayoutParams2.topMargin = knobTopMargin;

                leftLayoutParams3.width = knobWidth;
                leftLayoutParams3.height = knobHeight;
                leftLayoutParams3.topMargin = knobTopMargin;

                rightLayoutParams1.width = knobWidth;
                rightLayoutParams1.height = knobHeight;
                rightLayoutParams1.topMargin = firstKnobTopMargin;

                rightLayoutParams2.width = knobWidth;
                rightLayoutParams2.height = knobHeight;
                rightLayoutParams2.topMargin = knobTopMargin;

                rightLayoutParams3.width = knobWidth;
                rightLayoutParams3.height = knobHeight;
                rightLayoutParams3.topMargin = knobTopMargin;

                //给控件设置位置
                leftButton1.setLayoutParams(leftLayoutParams1);
                leftButton2.setLayoutParams(leftLayoutParams2);
                leftButton3.setLayoutParams(leftLayoutParams3);

                rightButton1.setLayoutParams(rightLayoutParams1);
                rightButton2.setLayoutParams(rightLayoutParams2);
                rightButton3.setLayoutParams(rightLayoutParams3);

                //音名的控件
                noteText = findViewById(R.id.myTextView);
                noteText.setText("");

                //对勾"√"的控件
                tuneOkImage = findViewById(R.id.myImag_duigou);
                tuneOkImage.setVisibility(View.GONE);
                //提示音调高的控件
                tooHighText = findViewById(R.id.textgaole);
                tooHighText.setVisibility(View.GONE);
                //音调低的控件
                tooLowText = findViewById(R.id.textdile);
                tooLowText.setVisibility(View.GONE);
                //曲线
                voiceLine = findViewById(R.id.voicLine);
            }
        });


//设置选中的旋钮弦
        leftButton1.setOnClickListener(new StringButtonListener());
        leftButton2.setOnClickListener(new StringButtonListener());
        leftButton3.setOnClickListener(new StringButtonListener());

        rightButton1.setOnClickListener(new StringButtonListener());
        rightButton2.setOnClickListener(new StringButtonListener());
        rightButton3.setOnClickListener(new StringButtonListener());


        // In auto mode a new screen starts at step 1 with the low E knob, like the toolbar toggle
        // but with a shorter spoken prompt.
        if (autoMode) {
            stringIndex = 1;
            SpeechManager.getInstance().speak("请拨动左边第" + stringIndex + "根琴弦");
            tooLowCount = tooHighCount = 0;

            selectString(3);//选中E弦
        }
    }


    /**
     * Opens the default microphone and runs the pitch pipeline on a background thread; calling it
     * again while audioDispatcher is set does nothing.
     */
    public final void startAudioDispatcher() {
        //已在调音时不再开启第二个
        if (audioDispatcher != null) {
            return;
        }
        Log.v("打印", "开启了权限,开始调音");
        try {
            // 22050 Hz with 1024-sample buffers and no overlap gives one frame about every 46 ms,
            // roughly 21.5 frames per second. At that rate, 90 frames take about 4.2 s and 300
            // frames about 14 s.
            audioDispatcher = AudioDispatcherFactory.fromDefaultMicrophone(22050, 1024, 0);

            // process the pitch detected
            PitchDetectionHandler pdh = new PitchDetectionHandler() {
                @Override
                public void handlePitch(final PitchDetectionResult pitchDetectionResult,
                                        AudioEvent audioEvent) {
                    // Runs on the dispatcher thread, so every view update and counter change is
                    // posted to the UI thread. That keeps the counters on a single thread.
                    final float pitchInHz = pitchDetectionResult.getPitch();

                    runOnUiThread(new Runnable() {
                        public void run() {
                            Log.v("大大", pitchInHz + "");
                            if (noteText == null)
                                return;
                            if (resumed) {
                                if (voiceLine != null) {

                                    // The waveform volume is the pitch truncated to an int, capped
                                    // at 70; for example, 82.4 Hz gives 70 and 55.9 Hz gives 55.
                                    if (pitchInHz < 70) {
                                        voiceLine.setVolume((int) pitchInHz);
                                    } else {
                                        voiceLine.setVolume(70);
                                    }
                                }
                                GuitarTuner.this.handlePitch(pitchInHz);//测量调音
                            }
                        }
                    });

                }
            };

            // The sample rate and buffer size must match the dispatcher's, or the pitch estimates
            // would be scaled wrongly.
            PitchProcessor pitchDetectionProcessor = new PitchProcessor(PitchProcessor.PitchEstimationAlgorithm.FFT_YIN, 22050, 1024, pdh);
            audioDispatcher.addAudioProcessor(pitchDetectionProcessor);
            // run the audio processing on a new thread
            new Thread(audioDispatcher, "Audio Dispatcher").start();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "麦克风无法打开", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Called once per pitch frame on the UI thread. It first acts on counters built up by earlier
     * frames, then classifies the current frame against the selected string.
     */
    public final void handlePitch(float pitchInHz) {
        if (autoMode) {
            // More than 300 consecutive too-low frames (about 14 s) produce one spoken hint. Both
            // counters are then reset, so the hint repeats only after another full run.
            if (tooLowCount > 300) {
                SpeechManager.getInstance().speak("低了，请拧紧琴弦！！！");
                tooLowCount = tooHighCount = 0;
            } else if (tooHighCount > 300) {
                SpeechManager.getInstance().speak("高了，请拧松琴弦！！！");
                tooLowCount = tooHighCount = 0;
            }
        }
        // Any string held in tune for 90 consecutive frames triggers the ding.
        if (e1Count >= 90 || bCount >= 90 ||
                gCount >= 90 || dCount >= 90
                || aCount >= 90 || eCount >= 90) {
            if (soundPlayer == null) {
                soundPlayer = new SoundPlayer(GuitarTuner.this);
            }
            // While the ding plays, the method returns before classifying, so the display freezes
            // and the counters stop changing until playback ends.
            if (soundPlayer.isPlaying())
                return;
            soundPlayer.play(R.raw.sound_ding);
            soundPlayer.setOnCompletionListener(new SoundPlayer.OnCompletionListener() {
                @Override
                public void onCompletion() {
                    //每弹一根弦音乐后,计数恢复
                    e1Count = bCount = gCount = dCount = aCount = eCount = 0;
                    soundPlayer.release();
                    //检查是否并启用自动调音？
                    if (autoMode) {
                        stringIndex++;
                        //变换旋钮并进行语音提示
                        if (stringIndex >= 7) {
                            SpeechManager.getInstance().speak("做的非常好！！！调试完成了");
                            autoMode = false;
                            autoButton.setSelected(autoMode);
                        } else {
                            // Picks one of several spoken phrasings at random for the next-string
                            // prompt.
                            int ranInt = new Random().nextInt(3);
                            switch (ranInt) {
                                case 1:
                                    SpeechManager.getInstance().speak("非常好！！！请拨动左边第" + stringIndex + "根琴弦");
                                    break;
                                case 2:
                                    SpeechManager.getInstance().speak("verygood！！！请拨动左边第" + stringIndex + "根琴弦");
                                    break;
                                case 3:
                                    SpeechManager.getInstance().speak("nice！！！请拨动左边第" + stringIndex + "根琴弦");
                                    break;
                                case 0:
                                    SpeechManager.getInstance().speak("请拨动左边第" + stringIndex + "根琴弦");
                                    break;
                                default:
                                    break;
                            }
                        }
                        // Steps map to knobs as 1→3 (E, 81–84 Hz), 2→2 (A), 3→1 (D), 4→4 (G), 5→5
                        // (B) and 6→6 (E1), so the strings are tuned from lowest to highest.
                        switch (stringIndex) {

                            case 1:
                                selectString(3);
                                break;
                            case 2:
                                selectString(2);
                                break;
                            case 3:
                                selectString(1);
                                break;
                            case 4:
                                selectString(4);
                                break;
                            case 5:
                                selectString(5);
                                break;
                            case 6:
                                selectString(6);
                                break;
                            default:
                                selectString(0);
                                break;
                        }
                    }
                }
            });
        }


        // selectString leaves at most one knob selected, so this chain finds that knob's window.
        // The bounds are inclusive Hz values, for example 145–148 for D.
        if (leftButton1.isSelected())
            checkPitchRange(pitchInHz, 145, 148, "D");
        else if (leftButton2.isSelected())
            checkPitchRange(pitchInHz, 109, 111, "A");
        else if (leftButton3.isSelected())
            checkPitchRange(pitchInHz, 81, 84, "E");
        else if (rightButton1.isSelected())
            checkPitchRange(pitchInHz, 194, 197, "G");
        else if (rightButton2.isSelected())
            checkPitchRange(pitchInHz, 245, 248, "B");
        else if (rightButton3.isSelected())
            checkPitchRange(pitchInHz, 328, 331, "E1");
        else
            checkPitchRange(-1, 0, 0, "cancel");
    }

    //检查传入的音调是否在范围内
    public final void checkPitchRange(float pitchInHz, int minPitch, int maxPitch,
                                      String note) {
        if (pitchInHz >= minPitch && pitchInHz <= maxPitch) {
            noteText.setText(note);
            tuneOkImage.setVisibility(View.VISIBLE);
            tooHighText.setVisibility(View.GONE);
            tooLowText.setVisibility(View.GONE);
            updateCounters(note);//计数器
        } else if (pitchInHz == -1f) {
            noteText.setText("");
            tuneOkImage.setVisibility(View.GONE);
            tooHighText.setVisibility(View.GONE);
            tooLowText.setVisibility(View.GONE);
            updateCounters("cancel");//有关计数器
        } else if (pitchInHz < minPitch) {
            // The target note stays visible while out of range, so the user knows which string to
            // adjust.
            noteText.setText(note);
            tuneOkImage.setVisibility(View.GONE);
            tooHighText.setVisibility(View.GONE);
            tooLowText.setVisibility(View.VISIBLE);
            updateCounters("dile");//有关计数器
        } else if (pitchInHz > maxPitch) {
            noteText.setText(note);
            tuneOkImage.setVisibility(View.GONE);
            tooHighText.setVisibility(View.VISIBLE);
            tooLowText.setVisibility(View.GONE);
            updateCounters("gaole");//有关计数器
        }
    }

    //点击左边自定设置弦
    public class StringButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            autoMode = false;
            autoButton.setSelected(autoMode);
            switch (v.getId()) {
                case R.id.gLeft1:
                    selectString(1);
                    break;
                case R.id.gLeft2:
                    selectString(2);
                    break;
                case R.id.gLeft3:
                    selectString(3);
                    break;
                case R.id.gRight1:
                    selectString(4);
                    break;
                case R.id.gRight2:
                    selectString(5);
                    break;
                case R.id.gRight3:
                    selectString(6);
                    break;

            }
        }
    }

    /**
     * Increments the counter for one outcome and zeroes all the others, so each counter is a run
     * length. A single frame of a different outcome, such as one too-high reading, restarts a
     * 90-frame in-tune run. "cancel" and any unknown value zero everything.
     */
    public final void updateCounters(String note) {
        //"E1", "B", "D", "A", "E", "G"
        switch (note) {
            //cancel, dile, gaole
            case "E1":
                e1Count += 1;
                bCount = gCount = dCount = aCount = eCount = tooLowCount = tooHighCount = 0;
                break;
            case "B":
                bCount += 1;
                e1Count = gCount = dCount = aCount = eCount = tooLowCount = tooHighCount = 0;
                break;
            case "G":
                gCount += 1;
                e1Count = bCount = dCount = aCount = eCount = tooLowCount = tooHighCount = 0;
                break;
            case "D":
                dCount += 1;
                e1Count = bCount = gCount = aCount = eCount = tooLowCount = tooHighCount = 0;
                break;
            case "A":
                aCount += 1;
                e1Count = bCount = gCount = dCount = eCount = tooLowCount = tooHighCount = 0;
                break;
            case "E":
                eCount += 1;
                e1Count = bCount = gCount = dCount = aCount = tooLowCount = tooHighCount = 0;
                break;
            case "dile":
                tooLowCount += 1;
                e1Count = bCount = gCount = dCount = aCount = eCount = tooHighCount = 0;
                break;
            case "gaole":
                tooHighCount += 1;
                e1Count = bCount = gCount = dCount = aCount = eCount = tooLowCount = 0;
                break;
            default:
                e1Count = bCount = gCount = dCount = aCount = eCount = tooLowCount = tooHighCount = 0;
        }

    }

    //当按钮选中,保持选中状态
    public final void selectString(int stringId) {
        leftButton1.setSelected(false);
        leftButton2.setSelected(false);
        leftButton3.setSelected(false);
        rightButton1.setSelected(false);
        rightButton2.setSelected(false);
        rightButton3.setSelected(false);
        switch (stringId) {
            case 1:
                leftButton1.setSelected(true);
                break;
            case 2:
                leftButton2.setSelected(true);


                break;
            case 3:
                leftButton3.setSelected(true);

                break;
            case 4:
                rightButton1.setSelected(true);

                break;
            case 5:
                rightButton2.setSelected(true);

                break;
            case 6:
                rightButton3.setSelected(true);

                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    // 允许录音权限回调
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 123) {
            //如果是解除麦克风权用调用开启调音方法
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                startAudioDispatcher();
            } else {
                //没开启麦克风权限就弹窗提示
                showMicPermissionDialog();
            }
        }
    }

    @Override
    public void onDestroy() {
        //关闭界面时停止录音
        if (audioDispatcher != null) {
            audioDispatcher.stop();
        }
        super.onDestroy();
    }


}
