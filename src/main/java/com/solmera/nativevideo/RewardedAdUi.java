/*
 * Builds the rewarded-ad screen in code rather than from XML. The screen is a black root frame
 * holding a video player, an ad label at top-left, a countdown circle at top-right, a download
 * panel at bottom-right and a full-screen end-card image that starts hidden. The static inflate
 * method creates every view, wires the three click listeners and returns the instance that owns
 * them. A window-insets listener keeps the overlays clear of the system bars and the display
 * cutout. Later calls fill in the game name and icon, switch between video and end card, restore
 * the overlays' stacking order and can replace the player view with a texture-backed one.
 */
package com.solmera.nativevideo;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;

final class RewardedAdUi {

    final FrameLayout root;
    final TextView adByLabel;
    final CircleCountdownView circleView;
    private final FrameLayout playerContainer;
    /**
     * Not final because switchPlayerViewToTexture replaces it, so callers should read it through
     * playerView() rather than keep an old reference.
     */
    private PlayerView playerView;
    final FrameLayout downloadPanel;
    final TextView downloadText;
    final TextView gameNameText;
    final ImageView gameIcon;
    final ImageView endCardView;
    /**
     * Parsed by Color.parseColor in #AARRGGBB form, so the leading 80 is the alpha byte and the
     * panel background is about half transparent.
     */
    private static final String DOWNLOAD_PANEL_COLOR = "#800081d7";
    private static final String DOWNLOAD_BUTTON_TEXT_COLOR = "#0081D7";

    /**
     * Private, so instances come only from inflate, which supplies views already attached to root.
     */
    private RewardedAdUi(
            FrameLayout root,
            FrameLayout playerContainer,
            PlayerView playerView,
            CircleCountdownView circleView,
            TextView adByLabel,
            FrameLayout downloadPanel,
            TextView downloadText,
            TextView gameNameText,
            ImageView gameIcon,
            ImageView endCardView) {
        this.root = root;
        this.playerContainer = playerContainer;
        this.playerView = playerView;
        this.circleView = circleView;
        this.adByLabel = adByLabel;
        this.downloadPanel = downloadPanel;
        this.downloadText = downloadText;
        this.gameNameText = gameNameText;
        this.gameIcon = gameIcon;
        this.endCardView = endCardView;
    }

    /**
     * Children are added in drawing order, and later children draw on top. The end card is added
     * last, so when it is visible it covers the player and every overlay. durationSec only sets
     * the countdown's total.
     */
    static RewardedAdUi inflate(
            Activity activity,
            String adByText,
            int durationSec,
            View.OnClickListener onCountdownClick,
            View.OnClickListener onDownloadClick,
            View.OnClickListener onEndCardClick) {

        FrameLayout root = new FrameLayout(activity);
        root.setBackgroundColor(Color.BLACK);

        FrameLayout playerContainer = new FrameLayout(activity);
        root.addView(
                playerContainer,
                new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        // The first player always uses the default surface; the texture variant is created only by
        // switchPlayerViewToTexture.
        PlayerView playerView = createPlayerView(activity, false);
        playerContainer.addView(playerView);

        TextView adByLabel = createAdByLabel(activity, adByText);
        root.addView(adByLabel, createAdLabelLayoutParams(activity));

        CircleCountdownView circleView = createCircleCountdown(activity, durationSec);
        circleView.setOnClickListener(onCountdownClick);
        root.addView(circleView, createCircleLayoutParams(activity));

        FrameLayout downloadPanel = createDownloadPanel(activity);
        downloadPanel.setOnClickListener(onDownloadClick);
        root.addView(downloadPanel, createDownloadLayoutParams(activity));

        ImageView endCardView = createEndCardView(activity);
        endCardView.setOnClickListener(onEndCardClick);
        root.addView(endCardView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // The listener runs on every insets dispatch and recomputes all overlay margins each time.
        // requestApplyInsets asks for the first pass, because otherwise the margins could stay at
        // the fixed values from the create methods until the system dispatches insets on its own.
        ViewCompat.setOnApplyWindowInsetsListener(root,
                (v, insets) -> applyInsets(adByLabel, circleView, downloadPanel, activity, insets));
        ViewCompat.requestApplyInsets(root);

        // The panel's inner views are found by the tags set in createDownloadPanel. If a tag there
        // changed, the matching field would be null, which is why bindGameMetadata checks
        // gameNameText and gameIcon for null.
        return new RewardedAdUi(
                root,
                playerContainer,
                playerView,
                circleView,
                adByLabel,
                downloadPanel,
                downloadPanel.findViewWithTag("download_text"),
                downloadPanel.findViewWithTag("game_name"),
                downloadPanel.findViewWithTag("game_icon"),
                endCardView
        );
    }

    PlayerView playerView() {
        return playerView;
    }

    /**
     * Builds the new view first, then detaches the player from the old one so the player is not
     * left rendering into a removed view. It clears the container and installs the new view. The
     * caller must attach its player to the returned view, because nothing here does so. The new
     * view is visible by default, whatever showEndCard set on the old one.
     */
    PlayerView switchPlayerViewToTexture(Activity activity) {
        PlayerView texturePlayerView = createPlayerView(activity, true);
        if (playerView != null) {
            playerView.setPlayer(null);
        }
        playerContainer.removeAllViews();
        playerContainer.addView(texturePlayerView);
        playerView = texturePlayerView;
        return texturePlayerView;
    }

    /**
     * The name is set whenever its view exists, even if the icon is then skipped. The icon falls
     * back to the placeholder in two cases: when no icon source resolves, and when building the
     * Glide request throws.
     */
    void bindGameMetadata(Activity activity, AdSessionData session) {
        if (gameNameText != null) {
            gameNameText.setText(session.resolvedGameName());
        }
        if (gameIcon == null) {
            return;
        }

        try {
            Object iconSource = session.resolveIconSource();
            if (iconSource == null) {
                applyIconPlaceholder();
                return;
            }

            // Resets what the placeholder may have set earlier, the transparent background and
            // CENTER_CROP in place of its CENTER_INSIDE, so a loaded image fills the rounded 52dp
            // box.
            gameIcon.setBackgroundColor(Color.TRANSPARENT);
            gameIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(activity).load(iconSource)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .into(gameIcon);
        } catch (Exception ignored) {
            applyIconPlaceholder();
        }
    }

    /**
     * Visibility flips before the image source is checked, so with no source the user still sees
     * the end card, which then shows only its black background. A Glide failure is swallowed in
     * the same way.
     */
    void showEndCard(Activity activity, AdSessionData session) {
        endCardView.setVisibility(View.VISIBLE);
        playerView.setVisibility(View.GONE);

        Object endCardSource = session.resolveEndCardSource();
        if (endCardSource == null) {
            return;
        }

        try {
            Glide.with(activity).load(endCardSource)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .into(endCardView);
        } catch (Exception ignored) {
        }
    }

    void showVideo() {
        endCardView.setVisibility(View.GONE);
        playerView.setVisibility(View.VISIBLE);
    }

    /**
     * Needed after the end card is shown. The end card was added after these views in inflate, so
     * without this call it would draw over the countdown and the download panel.
     */
    void bringStickyElementsToFront() {
        circleView.bringToFront();
        downloadPanel.bringToFront();
    }

    private void applyIconPlaceholder() {
        if (gameIcon == null) {
            return;
        }
        gameIcon.setImageResource(android.R.drawable.sym_def_app_icon);
        gameIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    /**
     * Each margin is the larger of a fixed floor and the inset plus a small gap. At density 2 with
     * a 48px top inset, the label's top margin is max(16, 48 + 12) = 60px; with no inset it is
     * max(16, 12) = 16px. The insets are returned unchanged.
     */
    private static WindowInsetsCompat applyInsets(
            TextView adByLabel,
            CircleCountdownView circleView,
            FrameLayout downloadPanel,
            Activity activity,
            WindowInsetsCompat insets) {
        Insets safeInsets = insets.getInsets(
                WindowInsetsCompat.Type.systemBars()
                        | WindowInsetsCompat.Type.displayCutout());

        FrameLayout.LayoutParams adLabelParams =
                (FrameLayout.LayoutParams) adByLabel.getLayoutParams();
        adLabelParams.topMargin = Math.max(dp(activity, 8),
                safeInsets.top + dp(activity, 6));
        adLabelParams.leftMargin = Math.max(dp(activity, 8),
                safeInsets.left + dp(activity, 6));
        adByLabel.setLayoutParams(adLabelParams);

        FrameLayout.LayoutParams countdownParams =
                (FrameLayout.LayoutParams) circleView.getLayoutParams();
        countdownParams.topMargin = Math.max(dp(activity, 8),
                safeInsets.top + dp(activity, 6));
        countdownParams.rightMargin = Math.max(dp(activity, 8),
                safeInsets.right + dp(activity, 6));
        circleView.setLayoutParams(countdownParams);

        FrameLayout.LayoutParams downloadParams =
                (FrameLayout.LayoutParams) downloadPanel.getLayoutParams();
        downloadParams.bottomMargin = Math.max(dp(activity, 20),
                safeInsets.bottom + dp(activity, 8));
        downloadParams.rightMargin = Math.max(dp(activity, 20),
                safeInsets.right + dp(activity, 8));
        downloadPanel.setLayoutParams(downloadParams);
        return insets;
    }

    private static TextView createAdByLabel(Activity activity, String adByText) {
        TextView label = new TextView(activity);
        // Prefixes the text with the circled small-i symbol, so a null adByText shows as the
        // symbol followed by "null".
        label.setText("\u24d8 " + adByText);
        label.setTextColor(Color.WHITE);
        label.setTextSize(12f);
        label.setPadding(dp(activity, 10), dp(activity, 6), dp(activity, 10), dp(activity, 6));
        label.setBackgroundColor(Color.argb(120, 0, 0, 0));
        return label;
    }

    /**
     * For the texture variant, the layout is looked up by name at runtime. If no such layout
     * exists, getIdentifier returns 0 and a default PlayerView is built instead. Both paths then
     * get the same settings below.
     */
    private static PlayerView createPlayerView(Activity activity, boolean textureSurface) {
        PlayerView playerView;
        if (textureSurface) {
            int layoutId = activity.getResources().getIdentifier(
                    "crosspromo_texture_player_view",
                    "layout",
                    activity.getPackageName());
            if (layoutId != 0) {
                playerView = (PlayerView) activity.getLayoutInflater().inflate(
                        layoutId,
                        null,
                        false);
            } else {
                playerView = new PlayerView(activity);
            }
        } else {
            playerView = new PlayerView(activity);
        }
        // Playback controls are hidden, and FIT keeps the whole frame visible, letterboxed on
        // black.
        playerView.setUseController(false);
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        playerView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return playerView;
    }

    private static CircleCountdownView createCircleCountdown(Activity activity, int durationSec) {
        CircleCountdownView circleView = new CircleCountdownView(activity);
        circleView.setTotalSeconds(durationSec);
        return circleView;
    }

    /**
     * Structure: the panel holds a 184dp row aligned to the end, and the row holds a 52dp icon and
     * a weighted text column with the game name above the download button. The three tags set
     * below are how inflate finds these views again.
     */
    private static FrameLayout createDownloadPanel(Activity activity) {
        FrameLayout downloadPanel = new FrameLayout(activity);
        downloadPanel.setBackground(createDownloadPanelBackground(activity));
        downloadPanel.setPadding(dp(activity, 12), dp(activity, 8), dp(activity, 12), dp(activity, 8));
        downloadPanel.setClickable(true);

        LinearLayout infoRow = new LinearLayout(activity);
        infoRow.setOrientation(LinearLayout.HORIZONTAL);
        infoRow.setGravity(Gravity.CENTER_VERTICAL);
        FrameLayout.LayoutParams infoRowParams = new FrameLayout.LayoutParams(
                dp(activity, 184),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        infoRowParams.gravity = Gravity.END;
        downloadPanel.addView(infoRow, infoRowParams);

        ImageView gameIcon = new ImageView(activity);
        gameIcon.setTag("game_icon");
        gameIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        gameIcon.setBackground(createRoundedIconBackground(activity));
        // Rounds the icon's clipping at 10dp, read from the view's current size each time the
        // outline is asked for. The 12dp background corner only shapes the transparent background.
        gameIcon.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                int radius = dp(activity, 10);
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        gameIcon.setClipToOutline(true);
        LinearLayout.LayoutParams gameIconParams =
                new LinearLayout.LayoutParams(dp(activity, 52), dp(activity, 52));
        gameIconParams.rightMargin = dp(activity, 6);
        infoRow.addView(gameIcon, gameIconParams);

        LinearLayout textColumn = new LinearLayout(activity);
        textColumn.setOrientation(LinearLayout.VERTICAL);
        textColumn.setGravity(Gravity.CENTER_HORIZONTAL);
        textColumn.setPadding(0, 0, 0, 0);
        // Width 0 with weight 1 makes the column take what is left of the row: 184 - 52 - 6 =
        // 126dp. Names longer than that are cut with an ellipsis on one line.
        infoRow.addView(textColumn, new LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                1f));

        TextView gameName = new TextView(activity);
        gameName.setTag("game_name");
        gameName.setTextColor(Color.WHITE);
        gameName.setTextSize(16f);
        gameName.setEllipsize(TextUtils.TruncateAt.END);
        gameName.setSingleLine(true);
        gameName.setGravity(Gravity.CENTER_HORIZONTAL);
        textColumn.addView(gameName, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView downloadText = new TextView(activity);
        downloadText.setTag("download_text");
        downloadText.setText("Download");
        downloadText.setAllCaps(true);
        downloadText.setTextSize(13f);
        downloadText.setTypeface(downloadText.getTypeface(), android.graphics.Typeface.BOLD);
        downloadText.setGravity(Gravity.CENTER);
        downloadText.setPadding(dp(activity, 14), dp(activity, 7), dp(activity, 14), dp(activity, 7));
        downloadText.setBackground(createDownloadButtonBackground(activity));
        downloadText.setTextColor(Color.parseColor(DOWNLOAD_BUTTON_TEXT_COLOR));
        LinearLayout.LayoutParams downloadTextParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        downloadTextParams.topMargin = dp(activity, 4);
        downloadTextParams.gravity = Gravity.CENTER_HORIZONTAL;
        textColumn.addView(downloadText, downloadTextParams);

        return downloadPanel;
    }

    private static ImageView createEndCardView(Activity activity) {
        ImageView endCardView = new ImageView(activity);
        // Starts hidden and is revealed only by showEndCard. Being clickable, it takes taps that
        // would otherwise fall through to the views beneath it.
        endCardView.setVisibility(View.GONE);
        endCardView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        endCardView.setBackgroundColor(Color.BLACK);
        endCardView.setClickable(true);
        return endCardView;
    }

    /**
     * The margins here match the floors in applyInsets, so the layout looks the same before and
     * after an insets pass with zero insets.
     */
    private static FrameLayout.LayoutParams createAdLabelLayoutParams(Activity activity) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP | Gravity.START;
        params.topMargin = dp(activity, 8);
        params.leftMargin = dp(activity, 8);
        return params;
    }

    private static FrameLayout.LayoutParams createCircleLayoutParams(Activity activity) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP | Gravity.END;
        params.topMargin = dp(activity, 8);
        params.rightMargin = dp(activity, 8);
        return params;
    }

    private static FrameLayout.LayoutParams createDownloadLayoutParams(Activity activity) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM | Gravity.END;
        params.bottomMargin = dp(activity, 20);
        params.rightMargin = dp(activity, 20);
        return params;
    }

    private static GradientDrawable createDownloadButtonBackground(Activity activity) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(activity, 18));
        // Alpha 255 makes the white button background fully opaque, even though the panel behind
        // it is half transparent.
        background.setAlpha(255);
        return background;
    }

    private static GradientDrawable createRoundedIconBackground(Activity activity) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.TRANSPARENT);
        background.setCornerRadius(dp(activity, 12));
        return background;
    }

    private static GradientDrawable createDownloadPanelBackground(Activity activity) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor(DOWNLOAD_PANEL_COLOR));
        background.setCornerRadius(dp(activity, 14));
        return background;
    }

    /**
     * Converts dp to pixels by truncating, not rounding. For example, at density 2.625, 10dp gives
     * 26.25, which becomes 26px.
     */
    private static int dp(Activity activity, int value) {
        return (int) (value * activity.getResources().getDisplayMetrics().density);
    }
}
