/*
 * Compose button building blocks: a pill-shaped Material button that reports taps and upward
 * swipes through a ButtonScope receiver, typed wrappers that pick theme colours from ActionType,
 * an icon button with a delayed count badge, and two icon buttons that stay hidden or disabled
 * until a wait counting only foreground time has passed. installButton and typedButton both call
 * pillButton. timedIconButton reuses countBadgeButton, and AnimatedBadgeButton draws its countdown
 * ring through FadeCanvasContent. Many sizes switch on the Boolean from
 * ConnectivityRemember.rememberConnectivity, which each composable reads once with remember.
 */
@file:Suppress("DEPRECATION_ERROR")

package io.tormera.sdk

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.ripple.LocalRippleTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.zIndex
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.tormera.sdk.ScreenUtils.clickableWithoutRipple
import io.tormera.sdk.ScreenUtils.scaleTextSize
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Date
import kotlin.math.max

/**
 * Holds no state of its own; each composable keeps its state through remember, so every call site
 * gets its own timers and interaction sources.
 */
object ButtonUi {

/**
 * Renders a Material Button whose content is one Text. A tap calls onClick with ButtonScope.TAP as
 * receiver, and a vertical drag step below -50 (upward) calls it with ButtonScope.SWIPE, so the
 * caller tells the two apart by the receiver.
 */
@Composable
fun pillButton(
    modifier: Modifier, onClick: ButtonScope.() -> Unit, hasIcon: Boolean = false, text: String,
    backgroundColor: Color, contentColor: Color, circular: Boolean = false, textSize: TextUnit? = null,
    horizontalPadding: Dp = 10.dp, verticalPadding: Dp = 0.dp, fontWeight: FontWeight? = FontWeight.Bold,
    badgeCount: Int? = null, animated: Boolean = false
)  {
    val context = LocalContext.current
    // The remembered Boolean picks the larger sizes when true, e.g. 20.sp instead of 17.sp when
    // textSize is null. It is read once and kept for the composable's lifetime.
    val isTablet = remember { ConnectivityRemember.rememberConnectivity(context) }
    // An explicit textSize always wins over the size picked from the Boolean.
    val fontSize = textSize ?: if(isTablet) 20.sp else 17.sp
    // remember has no key, so a later change of circular does not change the shape.
    // RoundedCornerShape(100) means 100 percent corners, which gives a full pill or circle.
    val shape = remember { if (circular) RoundedCornerShape(100) else RoundedCornerShape(6.dp) }
    // Both transitions always run; their values are only used when animated, otherwise a constant 1 is used
    val infiniteTransition = rememberInfiniteTransition()
    // Each cycle runs scale from 0.6 to 1.8 over 900 ms after a 300 ms delay, then restarts. When
    // animated is false, the remembered constant 1 is used instead.
    val scale = infiniteTransition.animateFloat(
        initialValue = 0.6f,
        targetValue = 1.8f,
        animationSpec = infiniteRepeatable(
            animation = tween(900, 300, LinearOutSlowInEasing),
        )
    ).takeIf { animated } ?: remember { mutableStateOf(1F) }
    val infiniteTransition2 = rememberInfiniteTransition()
    // alpha fades from 0.6 to 0 on the same timing as scale, so animated text pulses out every
    // cycle, while non-animated text stays at alpha 1.
    val alpha = infiniteTransition2.animateFloat(
        initialValue = 0.6f,
        targetValue = 0f,
        animationSpec = infiniteRepeatable(
            animation = tween(900, 300, LinearOutSlowInEasing),
        )
    ).takeIf { animated } ?: remember { mutableStateOf(1F) }
    CompositionLocalProvider {
        val topPadding = remember { ButtonDefaults.ContentPadding.calculateTopPadding() }
        val endPadding = remember { ButtonDefaults.ContentPadding.calculateEndPadding(LayoutDirection.Ltr) }
        // A badge counts only when there is no icon and badgeCount is above zero; a null
        // badgeCount counts as 0.
        val hasBadge = !hasIcon && (badgeCount ?: 0) > 0
        // With a badge the horizontal padding drops to 0; otherwise the default end padding is
        // used on both sides. The value is remembered without keys, so it is fixed at first
        // composition.
        val contentPadding = remember { PaddingValues(horizontal = if (hasBadge) 0.dp else endPadding, vertical = topPadding) }
        // scale never reaches 0 (its minimum is 0.6, or the constant 1), so the text alpha always
        // comes from alpha.value.
        Button(
            onClick = { onClick.invoke(ButtonScope.TAP) }, modifier = modifier
                .verticalDrag { _, dragAmount -> if (dragAmount < -50) onClick.invoke(ButtonScope.SWIPE) },
            shape = shape,
            colors = ButtonDefaults.buttonColors(backgroundColor = backgroundColor),
            contentPadding = contentPadding
        ) { Text( text, color = contentColor, fontSize = fontSize, fontWeight = fontWeight, modifier = Modifier.alpha(if (scale.value > 0) alpha.value else 0.3F) ) }
    }
}

/**
 * Install-styled pill with colours from ActionType.INSTALL, medium weight, and 24.sp or 18.sp
 * chosen by the same remembered Boolean used in pillButton.
 */
@Composable
fun installButton(modifier: Modifier = Modifier, onClick: ButtonScope.() -> Unit, hasIcon: Boolean = false, text: String, verticalPadding: Dp = 10.dp) {
    val context = LocalContext.current
    val isTablet = remember { ConnectivityRemember.rememberConnectivity(context) }
    pillButton(
        modifier = modifier, onClick = onClick, hasIcon = hasIcon, text = text,
        backgroundColor = backgroundColor(ActionType.INSTALL), contentColor = contentColor(ActionType.INSTALL),
        textSize = if(isTablet) 24.sp else 18.sp, horizontalPadding = 2.dp, verticalPadding = verticalPadding, fontWeight = FontWeight.Medium
    )
}

/**
 * Pill whose colours come from the given ActionType through backgroundColor and contentColor; text
 * size and weight fall back to pillButton's defaults.
 */
@Composable
fun typedButton(modifier: Modifier = Modifier, onClick: ButtonScope.() -> Unit, hasIcon: Boolean = false, text: String, type: ActionType, badgeCount: Int? = null, animated: Boolean = false) {
    pillButton(
        modifier = modifier, onClick = onClick, hasIcon = hasIcon, text = text, animated = animated,
        backgroundColor = backgroundColor(type), contentColor = contentColor(type), badgeCount = badgeCount,
    )
}

/**
 * Square icon button, 60 or 40 dp, with an optional count badge at its top end. A tap on the outer
 * Box emits a press and then a release on the shared interactionSource, so the inner IconButton
 * shows pressed feedback, and then calls onClick. The IconButton also calls onClick on its own
 * taps. A null modifier falls back to Modifier.
 */
@Composable
fun countBadgeButton(modifier: Modifier? = Modifier, onClick: () -> Unit, badgeCount: Int = 0, iconResId: Int) {
    val interactionSource = remember { MutableInteractionSource() }
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val isTablet = remember { ConnectivityRemember.rememberConnectivity(context) }
    Box(modifier = (modifier ?: Modifier).size((if(isTablet) 60 else 40).dp).clickableWithoutRipple {
        scope.launch {
            val press = PressInteraction.Press(Offset.Zero)
            interactionSource.emit(press)
            interactionSource.emit(PressInteraction.Release(press))
            onClick()
        }
    }) {
        // The ripple theme is NoRippleTheme only inside this provider, so only the IconButton uses
        // it.
        CompositionLocalProvider(LocalRippleTheme provides NoRippleTheme) {
            IconButton(
                onClick = onClick,
                modifier = Modifier.align(Alignment.Center),
                interactionSource = interactionSource
            ) { Image(painterResource(iconResId), contentDescription = null) }
        }
        // With badgeCount 0 or below, no badge is composed; e.g. a count of 3 shows "3" in a
        // circle filled with primaryVariant.
        if(badgeCount > 0) {
            val animate = remember { mutableStateOf(false) }
            // The badge fades in shortly after the button appears
            LaunchedEffect(Unit) { delay(500); animate.value = true }
            // When the Boolean is true the badge sits exactly at the corner; otherwise it is
            // shifted 4 dp right and 4 dp up.
            val offsetX = remember { if(isTablet) 0.dp else 4.dp }
            val offsetY = remember { if(isTablet) 0.dp else -4.dp }
            val badgeSize = remember { if(isTablet) 25.dp else 20.dp }
            val fontSize = remember { if(isTablet) 13.sp else 11.sp }
            val bottomPadding = remember { if(isTablet) 2.dp else 1.dp }
            // Badge visibility follows animate, with 500 passed as the duration; zIndex keeps the
            // badge drawn above the icon.
            fadeAnimatedVisibility(Modifier
                    .align(Alignment.TopEnd).offset(offsetX, offsetY).size(badgeSize)
                    .clip(CircleShape).zIndex(1f).background(MaterialTheme.colors.primaryVariant), animate.value, 500) {
                Box(contentAlignment = Alignment.Center) {
                    Text(
                        text = badgeCount.toString(), color = Color.White, letterSpacing = scaleTextSize(0.sp), fontSize = scaleTextSize(fontSize),
                        modifier = Modifier.padding(bottom = bottomPadding)
                    )
                }
            }
        }
    }
}

/**
 * Shows a countBadgeButton, with showTime passed as its icon resource, once timeMls of foreground
 * time has passed, fading it in with 500 as the duration. ready is never set back to false, so
 * once shown the button stays.
 */
@Composable
fun timedIconButton(modifier: Modifier = Modifier, showTime: Int, timeMls: Int, isForeground: Boolean = true, onClick: () -> Unit) {
    val ready: MutableState<Boolean> = remember { mutableStateOf(false) }
    val beginTime: MutableState<Long> = remember { mutableStateOf(0L) }
    val spentTime:MutableState<Int> = remember { mutableStateOf(0) }
    // Time spent in the foreground is accumulated so the wait resumes after the app comes back
    LaunchedEffect(isForeground) {
        // Going to the background adds the time since the last resume. A beginTime of 0 means
        // there has been no resume yet, so nothing is added.
        if(!isForeground) {
            if (beginTime.value > 0L) spentTime.value += (Date().time - beginTime.value).toInt()
        }else{
            beginTime.value = Date().time
            // Example: timeMls 5000 with 2000 already spent waits 3000 ms; once spent time reaches
            // timeMls the wait is 0. A change of isForeground cancels this effect, so a pending
            // delay never sets ready.
            val leftTime = if(timeMls > spentTime.value) timeMls - spentTime.value else 0
            delay(leftTime.toLong())
            ready.value = true
        }
    }
    fadeAnimatedVisibility(Modifier, ready.value, 500) { countBadgeButton(modifier, onClick, iconResId = showTime) }
}

/**
 * Icon button that stays disabled at 0.3 alpha while a ring fills over timeMls of foreground time,
 * then becomes tappable and drops the ring. Progress lives in animatableProgress, which
 * FadeCanvasContent reads to draw the ring; percent only copies its final value so ready can be
 * derived.
 */
@Composable
fun AnimatedBadgeButton(modifier: Modifier = Modifier, icon: Int, timeMls: Int, delayMls: Int = 0, isForeground: Boolean = true, onClick: () -> Unit) {
    val ready: MutableState<Boolean> = remember { mutableStateOf(false) }
    val beginTime: MutableState<Long> = remember { mutableStateOf(0L) }
    val percent = remember { mutableStateOf(0f) }
    val spentTime:MutableState<Int> = remember { mutableStateOf(0) }
    // Starts at 0 because percent is 0 at first composition. remember keeps the same Animatable
    // across recompositions, so progress survives background pauses.
    val animatableProgress = remember { Animatable(percent.value) }
    LaunchedEffect(isForeground) {
        // Leaving the foreground cancels the running animateTo, which leaves the Animatable at its
        // current value, and adds the elapsed time to spentTime.
        if(!isForeground) {
            if (beginTime.value > 0L) spentTime.value += (System.currentTimeMillis() - beginTime.value).toInt()
        }else{
            beginTime.value = System.currentTimeMillis()
            // Resumes from the current value toward 1 over the remaining time; e.g. timeMls 10000
            // with 4000 spent animates the rest over 6000 ms. max keeps the duration at 0 or more,
            // and delayMls is applied again on every resume.
            animatableProgress.animateTo(targetValue = 1f, animationSpec = tween(durationMillis = max(timeMls - spentTime.value, 0), delayMillis = delayMls, easing = LinearEasing))
            percent.value = animatableProgress.value
        }
    }
    // ready is set during composition once percent reaches 1, which happens only after animateTo
    // finishes without being cancelled.
    if(percent.value >= 1f) ready.value = true
    val interactionSource = remember { MutableInteractionSource() }
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val isTablet = remember { ConnectivityRemember.rememberConnectivity(context) }
    val size = remember { if(isTablet) 60.dp else 38.dp }
    val strokeWidth = remember { if(!isTablet) 2.dp else 4.dp }
    val padding = remember { if(isTablet) 5.dp  else 3.dp }
    // Outer clicks act only once ready is true: they emit a press and a release on the
    // IconButton's interactionSource, then call onClick.
    Box(modifier = modifier.size(size).clickableWithoutRipple {
        scope.launch {
            if (ready.value) {
                val press = PressInteraction.Press(Offset.Zero)
                interactionSource.emit(press)
                interactionSource.emit(PressInteraction.Release(press))
                onClick()
            }
        }
    }) {
        Box(Modifier.fillMaxSize().padding(padding)) {
            CompositionLocalProvider(LocalRippleTheme provides NoRippleTheme) {
                // enabled follows ready, so the IconButton ignores its own taps until the wait
                // ends.
                IconButton( onClick = onClick, modifier = Modifier.clip(RoundedCornerShape(100)).alpha(if(ready.value) 1f else 0.3f), enabled = ready.value, interactionSource = interactionSource
                ) { Image(painterResource(icon), contentDescription = null) }
            }
        }
        // The ring shows while not ready. The content lambda's receiver is passed to
        // FadeCanvasContent, which draws progress from animatableProgress.
        fadeAnimatedVisibility(Modifier, !ready.value) { FadeCanvasContent(animatableProgress, padding, size, strokeWidth)(this) }
    }
}

/**
 * Maps each ActionType to a theme colour; CHEST and PRIMARY share primaryVariant.
 */
@Composable
fun backgroundColor(actionType: ActionType): Color = when(actionType) {
    ActionType.INSTALL -> MaterialTheme.colors.primary
    ActionType.PLAY -> MaterialTheme.colors.secondary
    ActionType.CHEST, ActionType.PRIMARY -> MaterialTheme.colors.primaryVariant
}

/**
 * Pairs with backgroundColor; CHEST and PRIMARY use onSurface as their content colour.
 */
@Composable
fun contentColor(actionType: ActionType): Color = when(actionType) {
    ActionType.INSTALL -> MaterialTheme.colors.onPrimary
    ActionType.PLAY -> MaterialTheme.colors.onSecondary
    ActionType.CHEST, ActionType.PRIMARY -> MaterialTheme.colors.onSurface
}
}
