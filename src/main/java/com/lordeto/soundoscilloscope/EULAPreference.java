/*
 * Holds the license-acceptance and rating-prompt state in static fields and moves it to and from a
 * SharedPreferences file. The constructor resets the statics to defaults, so LoadPreferences must
 * follow it before StateEULA is read. AcceptedEULA, CounterStarts and SetEstimatedState change the
 * state in memory only, and it persists only when SavePreferences is called.
 */
package com.lordeto.soundoscilloscope;

import android.content.Context;
import android.content.SharedPreferences;

public class EULAPreference {
    // название файла с настройками
    public static final String NAME_PREFERENCES = "EULA PREFERENCE";
    public static final int ERROR_VALUE = -1;
    private static final String NUMBER_OF_STARTS = "NUMBER_OF_STARTS";
    // ключи предпочтений
    private static final String FIRST_START = "FIRST_START";
    private static final String ACCEPT_EULA = "ACCEPT_EULA";
    private static final String ESTIMATED = "ESTIMATED";
    private static boolean firstStart;
    // оценка приложения в магазине приложений
    private static boolean estimated;
    private static long numberOfStarts;
    // объект контекста
    private Context mContext;
    private static boolean acceptEULA;
    /**
     * The start count must exceed this value before RespondAssessment returns true.
     */
    private static final long REQUEST_ASSESSMENT = 100;

    // конструктор для EULA
    public EULAPreference(Context context) {
        this.mContext = context;
        firstStart = true;
        acceptEULA = false;
        estimated = false;
        numberOfStarts = 0;
    }

    // Сохранение настроечных данных
    public void SavePreferences(SharedPreferences prefEULA) {
        SharedPreferences.Editor ed = prefEULA.edit();
        ed.putBoolean(FIRST_START, firstStart);
        ed.putBoolean(ACCEPT_EULA, acceptEULA);
        ed.putBoolean(ESTIMATED, estimated);
        ed.putLong(NUMBER_OF_STARTS, numberOfStarts);
        // apply queues the write asynchronously, so a failed write is not reported here.
        ed.apply();
    }

    // Загрузка настроечных данных
    public void LoadPreferences(SharedPreferences prefEULA) {
        // These defaults apply when the file has no keys yet, such as on a first launch: not
        // accepted, not rated, count 0.
        firstStart = prefEULA.getBoolean(FIRST_START, true);
        acceptEULA = prefEULA.getBoolean(ACCEPT_EULA, false);
        estimated = prefEULA.getBoolean(ESTIMATED, false);
        numberOfStarts = prefEULA.getLong(NUMBER_OF_STARTS, 0);
    }

    public boolean StateEULA() {
        return (acceptEULA);
    }

    // принял EULA
    public void AcceptedEULA() {
        firstStart = false;
        acceptEULA = true;
    }

    // счетчик запуска приложения
    public void CounterStarts() {
        // Starts are counted only after acceptance.
        if (acceptEULA)
            numberOfStarts++;
    }

    // запрос на оценку приложения после заданного числа запусков
    public boolean RespondAssessment() {
        if (acceptEULA && !estimated) {
            // The test is strict, so a count of 100 returns false and 101 returns true. The count
            // then resets to 0, so the request repeats every 101 counted starts until
            // SetEstimatedState is called.
            if (numberOfStarts > REQUEST_ASSESSMENT) {
                numberOfStarts = 0;
                return (true);
            }
            return (false);
        }
        // соглашение не принято или приложение уже оценено
        return (false);
    }

    public void SetEstimatedState() {
        estimated = true;
    }
}
