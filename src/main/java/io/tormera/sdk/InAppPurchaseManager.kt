/*
 * Drives in-app purchases over the Play Billing client. connectBilling builds the BillingClient,
 * hands it to the BillingController and starts the connection; a successful connection restores
 * past purchases when none are stored yet. Purchase results arrive through onPurchasesUpdated,
 * which turns them into an AdLoadState, tracks analytics events and resumes the single
 * pendingContinuation with the first result. Analytics data for each event reads the shared
 * purchase storage and isReady, and handlePurchase updates that storage only after its events are
 * sent. queryPastPurchases and transform load history and product details by suspending on billing
 * callbacks or by delegating to ProductLoader on the IO dispatcher.
 */
package io.tormera.sdk

import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

internal class InAppPurchaseManager(
    context: Context,
    breathMonitor: BreathMonitor,
    val storage: PurchaseStorageHolder,
    val analytics: Analytics,
    val logger: Logger,
    val ioDispather: CoroutineDispatcher,
) : PurchaseUpdateListener, InAppPurchaseProductLoader {
    /**
     * Nothing in this class sets it (inProgress exposes it). While it is false, onPurchasesUpdated
     * drops every update. Its value is recorded as isPurchasedDuringAd, and it gates the
     * advertised-product record in handlePurchase.
     */
    val isReady = AtomicBoolean(false)
    /**
     * Passes this manager as the purchase update listener, so billing results reach
     * onPurchasesUpdated. Its billingClient is filled in by connectBilling, and queryPastPurchases
     * throws BillingException while it is still null.
     */
    val billingConnector = BillingController(
        context,
        breathMonitor,
        this,
        ClassLogger(BillingController::class),
    )

    /**
     * The product currently being bought. Its type tags analytics, its id stands in when a failure
     * carries no purchases, and getPurchaseDetails uses it as cached price data.
     */
    var pendingRequest: InAppProduct? = null
    /**
     * onPurchasesUpdated resumes this with the outcome of one purchase flow and then clears it, so
     * a later update cannot resume it a second time, which a CancellableContinuation rejects.
     */
    var pendingContinuation: CancellableContinuation<AdLoadState>? = null

    suspend fun queryPastPurchases(type: ProductType): List<PurchaseRecord> {
        logger.show("queryPastPurchases - type = $type")

        // Suspends until PurchaseHistoryCallback resumes the continuation. A missing client fails
        // it at once with BillingException, which propagates to the caller.
        val purchaseHistoryList = suspendCancellableCoroutine<List<PurchaseHistoryRecord>> {
            val billing = billingConnector.billingClient
            if (billing == null) {
                it.resumeWithException(BillingException("Client not initialized"))
                return@suspendCancellableCoroutine
            }

            billing.queryPurchaseHistoryAsync(
                type.toPurchaseHistoryParams(),
                PurchaseHistoryCallback(it),
            )
        }

        logger.show("getPurchaseHistory - purchaseHistoryList = $purchaseHistoryList")

        // An empty history skips the product details query entirely.
        val purchaseHistoryData = if (purchaseHistoryList.isEmpty()) {
            emptyList()
        } else {
            processHistoricalPurchases(type, purchaseHistoryList)
        }

        return purchaseHistoryData.also {
            logger.show("getPurchaseHistory - purchaseHistoryData = $it")
        }
    }

    private suspend fun processHistoricalPurchases(
        type: ProductType,
        purchaseHistory: List<PurchaseHistoryRecord>,
    ): List<PurchaseRecord> {
        logger.show("processHistoricalPurchases - type = $type")

        // Records with no product id are dropped, and only the first product id of each record is
        // used. All of them are looked up in one product details query.
        val itemPurchaseHistoryList = purchaseHistory.filter { it.products.firstOrNull() != null }
        val productRequest = itemPurchaseHistoryList.map { ProductRequest(it.products.first(), type) }
        val storeProducts = billingConnector.queryProductDetails(productRequest)
        return buildList {
            itemPurchaseHistoryList.forEach { history ->
                val productId = history.products.first()
                // A record whose product is not in the returned details is left out, so the result
                // can be shorter than the history; for example, history for a and b with details
                // only for a gives one record.
                val details = storeProducts.firstOrNull { it.productId == productId }
                if (details != null) {
                    // Price, currency and type come from the details returned by this query, not
                    // from the history record, and the state is always set to PURCHASED.
                    val purchaseInfo = details.toProductInfo()
                    add(
                        PurchaseRecord(
                            purchaseToken = history.purchaseToken,
                            productId = productId,
                            purchaseTime = history.purchaseTime,
                            purchaseState = Purchase.PurchaseState.PURCHASED,
                            quantity = history.quantity,
                            priceMicros = purchaseInfo.priceAmountMicros,
                            currencyCode = purchaseInfo.priceCurrencyCode,
                            formattedPrice = purchaseInfo.formattedPrice,
                            type = purchaseInfo.type,
                        )
                    )
                }
            }
        }
    }

    /**
     * The client must be built before the breath subscription and startConnection use it, and the
     * same callback is handed to both the breath listener and startConnection.
     */
    suspend fun connectBilling() {
        val breathCallback: (ReconnectionResult) -> Unit = { reconnection ->
            logger.show("isConnectionReady - connectResult = ${reconnection.result}")

            if (reconnection.result == ConnectionState.ON_CONNECTED) {
                val storageInfo = storage.purchaseStorage

                // The restore runs only when the stored id list is null, not when it is empty. It
                // is launched in a new scope on the IO dispatcher, so it is not tied to the
                // coroutine that called connectBilling.
                if (storageInfo.pastPurchaseProductIds == null)
                    CoroutineScope(ioDispather).launch {
                        PurchaseRestoreSync(this@InAppPurchaseManager, storageInfo).restore()
                    }
            }
        }

        // Purchase updates from the client go to billingConnector, not to this class directly.
        billingConnector.billingClient = BillingClient.newBuilder(billingConnector.context)
            .setListener(billingConnector)
            .enablePendingPurchases()
            .build()
        billingConnector.breathSubscription =
            billingConnector.breathMonitor.subscribe(BillingBreathListener(billingConnector, breathCallback))
        billingConnector.startConnection(breathCallback)
    }
    override suspend fun transform(
        type: ProductType,
        productIds: List<ProductRequest>,
    ): List<ProductRequest> = withContext(ioDispather) {
        // Runs the loading on the IO dispatcher; ProductLoader reads this manager's billing
        // connector, logger and analytics.
        ProductLoader(productIds, this@InAppPurchaseManager, type).load()
    }

    override suspend fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: List<Purchase>?,
    ) {
        // Joins the first product id of each purchase for the log line only; null purchases give
        // null.
        val productIds = purchases?.joinToString(transform = FirstProductIdMapper)

        logger.show("onPurchasesUpdated - billingResult = $billingResult, purchases = $productIds")

        // Updates that arrive while isReady is false are ignored, and the pending continuation is
        // left untouched.
        if (!isReady.get()) {
            return
        }

        when {
            // A non-OK code, or an OK code with no purchases, is handled as a failure. For
            // example, OK with null purchases reaches handlePurchaseState, which reports
            // purchase_failed with reason OK and returns Error.
            billingResult.responseCode != BillingClient.BillingResponseCode.OK ||
                    purchases.isNullOrEmpty() -> {
                if (!purchases.isNullOrEmpty()) {
                    purchases.forEachIndexed { index, purchase ->
                        val productId = purchase.products.first()
                        val state = handlePurchaseState(
                            billingResult = billingResult,
                            productId = productId,
                            productType = pendingRequest?.type,
                        )

                        // Every purchase is tracked, but only the first result resumes the
                        // continuation, since it can be resumed once.
                        if (index == 0) {
                            pendingContinuation?.resumeWith(Result.success(state))
                        }
                    }
                } else {
                    // With no purchases, the pending product's id is used, or unknown if none is
                    // set.
                    val productId = pendingRequest?.id ?: "unknown"
                    val state = handlePurchaseState(
                        billingResult = billingResult,
                        productId = productId,
                        productType = pendingRequest?.type,
                    )
                    pendingContinuation?.resumeWith(Result.success(state))
                }

                pendingContinuation = null
            }

            else -> {
                // Purchases is non-null and non-empty here because the first branch takes the
                // other cases. Each purchase is handled, and the first result resumes the
                // continuation.
                purchases.forEachIndexed { index, purchase ->
                    val result = handlePurchase(purchase)
                    if (index == 0) {
                        pendingContinuation?.resumeWith(Result.success(result))
                    }
                }

                pendingContinuation = null
            }
        }
    }

    /**
     * For any state other than PURCHASED, sends purchase_pending, leaves storage unchanged and
     * returns Idle. A purchased item returns Loading after the analytics and storage updates.
     */
    private suspend fun handlePurchase(purchase: Purchase): AdLoadState {
        val productId = purchase.products.first()
        logger.show("$purchase")
        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
            logger.show("handlePurchase - not purchased, state = ${purchase.purchaseState}")

            // Only PENDING gets its own label; UNSPECIFIED_STATE and any other value become
            // unspecified.
            val stateText = when (purchase.purchaseState) {
                Purchase.PurchaseState.PENDING -> "pending"
                else -> "unspecified"
            }

            analytics.track(
                AnalyticsEvent(
                    "purchase_pending",
                    buildPurchaseData(
                        productId = productId,
                        productType = pendingRequest?.type,
                    ).toAnalyticsMap() + mapOf(
                        "state" to stateText,
                    ),
                )
            )

            return AdLoadState.Idle
        }

        // Null when no price data is found, in which case the success events carry null price
        // fields.
        val productInfo = getPurchaseDetails(purchase, productId)

        // Sends one purchase_succeeded event per unit bought, so a quantity of 3 sends three
        // identical events.
        repeat(purchase.quantity) {
            analytics.track(
                AnalyticsEvent(
                    "purchase_succeeded",
                    buildPurchaseData(
                        productId = productId,
                        productType = pendingRequest?.type,
                    ).toAnalyticsMap() + mapOf<String, String?>(
                        "order_id" to purchase.orderId,
                        "purchase_token" to purchase.purchaseToken,
                        "purchase_timestamp" to "${purchase.purchaseTime}",
                        "price" to productInfo?.price,
                        "state" to purchase.purchaseState.toStateText(),
                        "currency_code" to productInfo?.currencyCode,
                        "price_amount_micros" to "${productInfo?.priceAmountMicros}",
                        "historical_purchase" to "false",
                    ) as Map<String, String>,
                )
            )
        }

        // Storage changes only after the events above, so buildPurchaseData saw the state from
        // before this purchase; for a first purchase, isFirstTime was true.
        val storageInfo = storage.purchaseStorage

        if (storageInfo.pastPurchaseProductIds == null) {
            storageInfo.pastPurchaseProductIds = mutableListOf(productId)
        }

        storageInfo.pastPurchaseProductIds!!.add(productId)

        // The product counts as advertised only while isReady holds and it matches the pending
        // product.
        if (
            isReady.get() &&
            pendingRequest?.id == productId
        ) {
            storageInfo.pastAdvertisedPurchaseProductIds.add(productId)
        }

        // Assigning the changed object back hands it to the storage holder.
        storage.purchaseStorage = storageInfo

        return AdLoadState.Loading
    }

    /**
     * Builds analytics data, reports the failure and maps it to a state. USER_CANCELED gives Ready
     * with purchase_cancelled; every other code gives Error with purchase_failed.
     */
    private fun handlePurchaseState(
        billingResult: BillingResult,
        productId: String,
        productType: ProductType?,
    ): AdLoadState {
        val response = billingResult.responseCode
        val message = billingResult.debugMessage

        val data = buildPurchaseData(
            productId = productId,
            productType = productType,
        )

        if (response == BillingClient.BillingResponseCode.USER_CANCELED) {
            logger.show("handlePurchaseState - user canceled - productId = $productId")
            analytics.track(
                AnalyticsEvent(
                    "purchase_cancelled",
                    data.toAnalyticsMap(),
                )
            )

            return AdLoadState.Ready
        }

        // Translates the response code to its constant name for the reason field; codes not listed
        // become UNKNOWN.
        val reason = when (response) {
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> "BILLING_UNAVAILABLE"
            BillingClient.BillingResponseCode.DEVELOPER_ERROR -> "DEVELOPER_ERROR"
            BillingClient.BillingResponseCode.ERROR -> "ERROR"
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> "ITEM_ALREADY_OWNED"
            BillingClient.BillingResponseCode.ITEM_NOT_OWNED -> "ITEM_NOT_OWNED"
            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> "ITEM_UNAVAILABLE"
            BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> "FEATURE_NOT_SUPPORTED"
            BillingClient.BillingResponseCode.NETWORK_ERROR -> "NETWORK_ERROR"
            BillingClient.BillingResponseCode.OK -> "OK"
            BillingClient.BillingResponseCode.USER_CANCELED -> "USER_CANCELED"
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> "SERVICE_DISCONNECTED"
            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> "SERVICE_UNAVAILABLE"
            else -> "UNKNOWN"
        }

        // A null debug message is sent as an empty detailed_reason.
        analytics.track(
            AnalyticsEvent(
                "purchase_failed",
                data.toAnalyticsMap() + mapOf(
                    "reason" to reason,
                    "detailed_reason" to (message ?: ""),
                ),
            )
        )

        return AdLoadState.Error(message)
    }

    /**
     * Uses the pending product's cached data whenever a pending request exists, without comparing
     * it with productId. Otherwise it asks the billing connector for details and returns null when
     * none are found.
     */
    private suspend fun getPurchaseDetails(
        purchase: Purchase,
        productId: String,
    ): PurchaseRecord? {
        try {
            // Read once into a local, so the null check and its use see the same value.
            val pendingRequestCopy = pendingRequest

            return when {
                pendingRequestCopy != null -> purchase.toPurchaseInfoFromCached(pendingRequestCopy)
                else -> {
                    val productDetails = billingConnector.findProductDetails(productId)
                        ?: return null

                    purchase.toPurchaseInfo(productDetails)
                }
            }
        } catch (e: Exception) {
            // Any exception is logged with the product id only and turned into null.
            logger.show("getPurchaseDetails - productId = $productId")
            return null
        }
    }

    private fun buildPurchaseData(
        productId: String,
        productType: ProductType?,
    ): PurchaseAnalyticData {
        val storageInfo = storage.purchaseStorage
        // True when the stored past purchase ids are null or empty; purchasedDuringAd below is the
        // current isReady value.
        val firstTime = storageInfo.pastPurchaseProductIds.isNullOrEmpty()
        val wasAdvertised = storageInfo.pastAdvertisedPurchaseProductIds.contains(productId)
        val purchasedDuringAd = isReady.get()

        return PurchaseAnalyticData(
            productId = productId,
            type = productType,
            isPurchasedDuringAd = purchasedDuringAd,
            wasAdvertised = wasAdvertised,
            isFirstTime = firstTime,
        )
    }

    /**
     * Names a Purchase.PurchaseState code; values outside the three constants become UNKNOWN.
     */
    private fun Int.toStateText(): String {
        return when (this) {
            Purchase.PurchaseState.UNSPECIFIED_STATE -> "UNSPECIFIED_STATE"
            Purchase.PurchaseState.PENDING -> "PENDING"
            Purchase.PurchaseState.PURCHASED -> "PURCHASED"
            else -> "UNKNOWN"
        }
    }

    // The callers' other names for the members above (one class written twice).
    val inProgress: AtomicBoolean get() = isReady
    /**
     * Reads and writes go straight to pendingRequest, so both names share one value.
     */
    var pendingProduct: InAppProduct?
        get() = pendingRequest
        set(value) { pendingRequest = value }
    val billingConnection: BillingController get() = billingConnector
    val billingController: BillingController get() = billingConnector
    val purchaseStorage: PurchaseStorageHolder get() = storage
    val dispatcher: CoroutineDispatcher get() = ioDispather
    /**
     * Each of these functions forwards to the member it wraps with unchanged arguments.
     */
    suspend fun loadPurchases(type: ProductType): List<PurchaseRecord> = queryPastPurchases(type)
    fun analyticData(productId: String, productType: ProductType?) = buildPurchaseData(productId, productType)
    fun resultToFailure(billingResult: BillingResult, productId: String, productType: ProductType?) =
        handlePurchaseState(billingResult, productId, productType)
    fun stateName(code: Int): String = code.toStateText()
}
