package com.lordeto.soundoscilloscope;

import android.Manifest;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private static final int REQUEST_RECORD_AUDIO = 1;
    private YandexSimpleBanner yandexSimpleBanner;
    // кнопки интерфейса
    private Button btTimeInc, btTimeDec, btScaleInc, btScaleDec, btViewMode, btRun;
    // класс отрисовки
    private Graph myGraph;
    // размер буфера выборки
    private int buffSize;
    // данные выборки
    private short[] data;
    // класс для записи звука
    private SoundRecord sound;
    private Thread myThread;
    // объект для лицензионного соглашения
    EULAPreference prefEULA;
    SharedPreferences mEULAPreferences;
    // разрешения
    private boolean permissionRecordAudio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);

        // создание для банеры
        yandexSimpleBanner = new YandexSimpleBanner(this,
                findViewById(R.id.adLayout), YandexSimpleBanner.POSITION_FIRST);

        // лицензионное соглашение
        prefEULA = new EULAPreference(this);
        // Loaded here so StateEULA already reflects saved consent before onResume shows the
        // dialog.
        mEULAPreferences = getSharedPreferences(EULAPreference.NAME_PREFERENCES, MODE_PRIVATE);
        prefEULA.LoadPreferences(mEULAPreferences);

        // обнуление размера буфера выборки
        buffSize = 0;

        // объявление кнопок и назначение обработчика нажатий
        btTimeInc = findViewById(R.id.timeInc);
        btTimeDec = findViewById(R.id.timeDec);
        btScaleInc = findViewById(R.id.scaleInc);
        btScaleDec = findViewById(R.id.scaleDec);
        btViewMode = findViewById(R.id.viewMode);
        btRun = findViewById(R.id.run);

        btTimeInc.setOnClickListener(this);
        btScaleInc.setOnClickListener(this);
        btViewMode.setOnClickListener(this);
        btTimeDec.setOnClickListener(this);
        btScaleDec.setOnClickListener(this);
        btRun.setOnClickListener(this);

        // найти класс отрисовки осцилограмы
        myGraph = findViewById(R.id.graphOscil);
        // Must equal the sample rate passed to SoundRecord in TreadRun, or the time and frequency
        // axes will not match the data.
        myGraph.setBitRate(44100);
    }

    @Override
    public void onPause() {
        super.onPause();
        yandexSimpleBanner.pause();
        // sound is created in TreadRun from onResume only once the microphone is granted.
        if (sound != null) sound.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        yandexSimpleBanner.resume();
        // The dialog is non-blocking, so the intro toast, permission check and recording below all
        // run before the user answers.
        AcceptEULADialog();
        if (prefEULA.StateEULA()) {
            // если пользователь принял лицензии
            Toast toast = Toast.makeText(getApplicationContext(),
                    getResources().getString(R.string.intro), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
        // A new recording thread starts on every resume with the microphone granted; the previous
        // one has only been flagged to stop in onPause. A request pauses the app, and it resumes
        // here once answered.
        if (checkPermissions()) TreadRun();
    }

    @Override
    public void onDestroy() {
        yandexSimpleBanner.destroy();
        super.onDestroy();
    }

    // обработчик нажатий клавиш
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // обработчики увеличения, уменьшения масштаба
        // времени и напряжения
        if (id == R.id.timeInc) {
            myGraph.incTimeScale();
        } else if (id == R.id.timeDec) {
            myGraph.decTimeScale();
        } else if (id == R.id.scaleInc) {
            myGraph.incScale();
        } else if (id == R.id.scaleDec) {
            myGraph.decScale();
        } else if (id == R.id.viewMode) {
            // обработчик переключения режима просмотра
            // переключение режима просмотра
            int viewMode = myGraph.getViewMode() + 1;
            // View modes cycle 0, 1, 2 and back to 0, matching the three button labels below.
            if (viewMode > Graph.VIEW_MODE_FFT)
                viewMode = Graph.VIEW_MODE_OSCILL;
            // изменение текста надписи на кнопке
            if (viewMode == Graph.VIEW_MODE_OSCILL)
                btViewMode.setText(getResources().getString(R.string.viewModeOscill));
            else if (viewMode == Graph.VIEW_MODE_DB)
                btViewMode.setText(getResources().getString(R.string.viewModeDB));
            else
                btViewMode.setText(getResources().getString(R.string.viewModeFFT));
            myGraph.setViewMode(viewMode);
        } else if (id == R.id.run) {
            // обработчик пауза-запуск
            boolean state;
            // переключение режима просмотра
            if (myGraph.getPauseState()) {
                // изменение текста надписи на кнопке
                btRun.setText(getResources().getString(R.string.pause));
                state = false;
            } else {
                btRun.setText(getResources().getString(R.string.run));
                state = true;
            }
            myGraph.setPauseState(state);
        }
    }

    /*
    Запуск потока на запись и обработку звука
    */
    public void TreadRun() {
        // пример с задержкой на 3 сек.
        Handler  handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 3000);

        Handler h;
        // создать обработчика
        h = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Sample buffers are dropped until the size message arrives, because DrawCount
                // needs a non-zero count.
                if ((msg.what == SoundRecord.MSG_DATA) && (buffSize != 0)) {
                    // приняли буфер сэмплов и отрисовали его
                    data = (short[]) msg.obj;
                    myGraph.DrawCount(data, buffSize);
                } else if (msg.what == SoundRecord.MSG_BUFF_SIZE) {
                    buffSize = msg.arg1;
                }
            }
        };

        // создать объект
        sound = new SoundRecord(AudioFormat.ENCODING_PCM_16BIT, AudioFormat.CHANNEL_IN_MONO, 44100);
        // добавить обработчика
        sound.addHandler(h);
        // создать и запустить поток
        myThread = new Thread(sound);
        myThread.start();
    }

    /**
     * Вывод на экран сообщений об ошибках
     *
     * @param msg - Сообщение об ошибке
     */
    private void drawToastErrorMessage(String msg) {
        Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /*
    Лицензионное соглашение
     */
    private void AcceptEULADialog() {
        prefEULA.LoadPreferences(mEULAPreferences);
        if (!prefEULA.StateEULA()) {
            AlertDialog.Builder ad;
            // до этого согашение ещё не принималось
            ad = new AlertDialog.Builder(this);
            ad.setTitle(getResources().getString(R.string.dialog_EULA_header));
            ad.setMessage(getResources().getString(R.string.dialog_EULA_text));
            // Not cancelable, so the user must choose: accepting saves consent, declining closes
            // the activity.
            ad.setCancelable(false);
            ad.setPositiveButton(getResources().getString(R.string.dialog_accepted),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int arg1) {
                            prefEULA.AcceptedEULA();
                            prefEULA.SavePreferences(mEULAPreferences);
                        }
                    }
            );
            // обработчик нажатия на кнопку Отмена
            ad.setNegativeButton(getResources().getString(R.string.dialog_decline),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int arg1) {
                            finish();
                        }
                    }
            );
            ad.show();
        }
    }

    /**
     * Проверка предоставлены ли все нужные разрешения
     *
     * @return boolean - предоставлены ли разрешения
     */
    private boolean checkPermissions() {
        if (ContextCompat.checkSelfPermission(
                this, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED) {
            permissionRecordAudio = true;
            return true;
        } else {
            permissionRecordAudio = false;
            requestPermissions();
        }
        return false;
    }

    /**
     * Запрос необходимых разрешений
     */
    private void requestPermissions() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.RECORD_AUDIO},
                REQUEST_RECORD_AUDIO);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_RECORD_AUDIO:
                // если запрос отменен, массивы результатов пусты.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    // разрешение получено
                    permissionRecordAudio = true;
                } else {
                    // если запрос на разрешение был отклонён
                    drawToastErrorMessage(getResources().getString(R.string.permError_recordAudio));
                }
                break;
        }
    }

    // нажатие на кнопку - запрос предоставления разрешения
    private View.OnClickListener onPermissionSnackbarClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            requestPermissions();
        }
    };

}
