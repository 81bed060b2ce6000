package com.lordeto.soundoscilloscope;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.yandex.mobile.ads.banner.BannerAdEventListener;
import com.yandex.mobile.ads.banner.BannerAdSize;
import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.common.InitializationListener;
import com.yandex.mobile.ads.common.MobileAds;

/**
 * Adds a sticky banner inside a new horizontal row of parentLayout once the ad SDK finishes
 * initializing.
 */
public class YandexSimpleBanner {
    public static final int POSITION_FIRST = 0;
    public static final int POSITION_LAST = -1;

    private Context context;
    private LinearLayout parentLayout;
    private int position;
    private BannerAdView banner;
    private boolean isLoaded;

    public YandexSimpleBanner(Context context, LinearLayout parentLayout, int position) {
        this.context = context;
        this.parentLayout = parentLayout;
        this.position = position;
        // Any position other than POSITION_FIRST becomes POSITION_LAST (-1), which addView treats
        // as append at the end.
        if (position != POSITION_FIRST)
            this.position = POSITION_LAST;
        // Инициализация SDK
        MobileAds.initialize(context, new InitializationListener() {
            @Override
            public void onInitializationCompleted() {
                // Загрузка рекламы
                loadBanner();
            }
        });
    }

    /**
     * Загрузка баннера
     */
    private void loadBanner() {
        LinearLayout linear = new LinearLayout(context);
        ViewGroup.LayoutParams linearParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        linear.setOrientation(LinearLayout.HORIZONTAL);
        // The new row is inserted at index 0 or appended, according to the normalized position.
        parentLayout.addView(linear, position, linearParams);

        // Создание баннера
        banner = new BannerAdView(context);
        // получаем размеры отображаемой части экрана
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // A just-added row has not been measured yet, so its width is zero and the screen width is
        // used instead.
        if (0 == linear.getWidth()) {
            // до отрисовки ширина LinearLayout равна нулю, берётся ширина экрана
            SetSizeBanner(metrics.widthPixels);
        } else {
            SetSizeBanner(linear.getWidth());
        }
        // ID экрана для мобильного приложения
        banner.setAdUnitId("YOUR_AD_UNIT_ID");
        banner.setBannerAdEventListener(new BannerAdEventListener() {

            // загрузка удалась
            @Override
            public void onAdLoaded() {
            }

            // неудача загрузки
            @Override
            public void onAdFailedToLoad(AdRequestError adRequestError) {
            }

            // произошёл клик по баннеру
            @Override
            public void onAdClicked() {
            }

            // пользователь покинул приложение
            @Override
            public void onLeftApplication() {
            }

            // пользоваетль вернулся в приложение
            @Override
            public void onReturnedToApplication() {
            }

            // зафиксирован показ баннера
            @Override
            public void onImpression(ImpressionData impressionData) {
            }
        });

        // обёртки для размещения баннера
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // выравнивание для центрирование
        params.gravity = Gravity.CENTER;
        // верхний и нижний отступ
        params.topMargin = 5;
        // Margins are raw pixel values, not dp, so their visual size changes with screen density.
        params.bottomMargin = 5;
        // отступы слева и справа
        params.leftMargin = 20;
        params.rightMargin = 20;
        linear.addView(banner, params);
        // Создание объекта AdRequest
        AdRequest adRequest = new AdRequest.Builder().build();
        // Загрузка рекламы
        banner.loadAd(adRequest);
    }

    /**
     * Удаление баннера при уничтожении
     */
    public void destroy() {
        // The banner exists only after SDK initialization has completed, so destroy may be called
        // while it is still null.
        if (banner != null) {
            banner.destroy();
        }
    }

    /**
     * Установка размеров в пикселях
     *
     * @param widthPx - ширина баннера в пикселях
     */
    private void SetSizeBanner(int widthPx) {
        // перевод ширины из пикселей в dp
        int widthDp = Math.round(widthPx / context.getResources().getDisplayMetrics().density);
        // Dividing pixels by density gives dp; 1080 px at density 2.75 rounds to 393 dp.
        BannerAdSize bannerAdSize = BannerAdSize.stickySize(context, widthDp);
        banner.setAdSize(bannerAdSize);
    }

    public void pause() {
    }

    public void resume() {
    }

}
