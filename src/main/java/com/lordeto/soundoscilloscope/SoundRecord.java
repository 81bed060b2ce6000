package com.lordeto.soundoscilloscope;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the microphone on its own thread and posts the buffer size once, then each filled buffer,
 * to all registered handlers.
 */
public class SoundRecord implements Runnable {

    // сэмплы (сообщение с данными)
    public static final int MSG_DATA = 1;
    // количество сэмплов (сообщение с размером буфера)
    public static final int MSG_BUFF_SIZE = 2;

    // количество шортовых буферов
    private final int BUFF_COUNT = 32;

    private int audioFormat;
    private AudioRecord mRecord;
    /**
     * Written from the UI thread by stop() and read in the loop here.
     */
    private volatile boolean mIsRunning;

    // список обработчиков сообщений (Handlers)
    private List<Handler> handlers;

    private int sampleRateInHz, channelConfig;

    /**
     * Конструктор - созадние объекта записи с указанием формата и режима
     *
     * @param audioFormat    - формат аудио
     * @param channelConfig  - конфигурация канала
     * @param sampleRateInHz - частота дикретизации в Hz
     */
    public SoundRecord(int audioFormat, int channelConfig, int sampleRateInHz) {
        this.audioFormat = audioFormat;
        this.channelConfig = channelConfig;
        this.sampleRateInHz = sampleRateInHz;
        handlers = new ArrayList<Handler>();
        mIsRunning = true;
        mRecord = null;
    }

    /**
     * Добавить обработчика сообщений
     *
     * @param handler - экземпляр обработчика
     */
    public void addHandler(Handler handler) {
        handlers.add(handler);
    }

    /**
     * Остановить запись, и основной поток
     */
    public void stop() {
        mIsRunning = false;
    }

    @Override
    public void run() {
        // увеличение приоритета обработки аудио
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

        // размер буфера в байтах
        int bufferSize = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
        // размер шортового буфера, по-другому: bufferSize/sizeof(short)
        int bufferElements2Rec = bufferSize >> 1;

        if (bufferSize == AudioRecord.ERROR) {
            System.err.println("getMinBufferSize returned ERROR");
            return;
        }

        if (bufferSize == AudioRecord.ERROR_BAD_VALUE) {
            System.err.println("getMinBufferSize returned ERROR_BAD_VALUE");
            return;
        }
        // отсылаем в основной поток сообщение с количеством сэмплов в буфере данных
        sendMsgData(bufferElements2Rec);

        short[][] mBuffSHRT;
        switch (audioFormat) {
            case AudioFormat.ENCODING_PCM_16BIT:
                // выделение памяти под шортовых буферов BUFF_COUNT * bufferElements2Rec
                mBuffSHRT = new short[BUFF_COUNT][bufferElements2Rec];
                break;
            default:
                System.err.println("unknown format");
                return;
        }

        // The recorder's internal buffer is ten times the minimum, leaving room when the reader
        // falls behind.
        mRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                sampleRateInHz,
                channelConfig,
                audioFormat,
                bufferSize * 10);

        int iBuffSHRT = 0;
        if (mRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            System.err.println("getState() != STATE_INITIALIZED");
            mRecord.release();
            return;
        }
        try {
            mRecord.startRecording();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            mRecord.release();
            return;
        }
        // выполняем цикл пока mIsRunning == true
        while (mIsRunning) {
            // A short read still posts the whole array, so any tail past bufferReadResult holds
            // data from that slot's earlier round.
            int bufferReadResult = mRecord.read(mBuffSHRT[iBuffSHRT], 0, mBuffSHRT[iBuffSHRT].length);

            if (bufferReadResult == AudioRecord.ERROR_INVALID_OPERATION) {
                System.err.println("read() returned ERROR_INVALID_OPERATION");
                break;
            } else if (bufferReadResult == AudioRecord.ERROR_BAD_VALUE) {
                System.err.println("read() returned ERROR_BAD_VALUE");
                break;
            } else if (bufferReadResult < 0) {
                System.err.println("read() returned " + bufferReadResult);
                break;
            }
            // отсылаем в главный поток данные
            sendMsgData(mBuffSHRT[iBuffSHRT]);

            // увеличиваем индекс по кругу от 0 до BUFF_COUNT - 1
            iBuffSHRT++;
            iBuffSHRT %= BUFF_COUNT;

        }

        try {
            mRecord.stop();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return;
        } finally {
            // Release runs whether stop succeeds or throws; a read error also ends the loop here.
            mRecord.release();
            mRecord = null;
        }
    }

    /**
     * Отсылка массива данных (android.os.Message.obj) во все зарегистрированные обработчики
     *
     * @param buff - массив данных
     */
    private void sendMsgData(short[] buff) {
        for (Handler handler : handlers) {
            handler.sendMessage(handler.obtainMessage(MSG_DATA, buff));
        }
    }

    /**
     * Отсылка data (android.os.Message.arg1) во все зарегистрированные обработчики
     *
     * @param data - данные
     */
    private void sendMsgData(int data) {
        for (Handler handler : handlers) {
            handler.sendMessage(handler.obtainMessage(MSG_BUFF_SIZE, data, 0));
        }
    }
}
