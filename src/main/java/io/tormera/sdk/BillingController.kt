/*
 * Wraps the Play Billing client so callers can connect, look up product details and start
 * purchases from coroutines. reconnect turns the client's connection callbacks into one suspending
 * result, reports each outcome to a callback, and hands it to
 * maybeRetryBillingServiceConnectionAsync, which shares the retryAttempt counter and may schedule
 * another reconnect. queryProductDetails suspends until ProductDetailsCallback resumes it, and
 * both findProductDetails and launchPurchaseFlow build on it. billingClient starts null and must
 * be assigned first; until then each call fails with a "Client not initialized" result or
 * exception.
 */
package io.tormera.sdk

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Registered as the client's purchase listener; each update is passed on to listener.
 */
internal class BillingController(
  val context: Context,
  val breathMonitor: BreathMonitor,
  private val listener: PurchaseUpdateListener,
  private val logger: Logger,
  val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : PurchasesUpdatedListener {

  companion object {
    /**
     * With the check retryAttempt < 3, attempts 0, 1 and 2 may retry, so a failing sequence makes
     * at most three extra reconnects.
     */
    private const val MAX_RETRY_ATTEMPTS = 3

    // SDK-specific response codes, not defined by the billing library
    private const val BILLING_SERVICE_DISCONNECTED = -33
    /**
     * Used only in the result reconnect returns when billingClient is null; that path never
     * schedules a retry.
     */
    private const val CLIENT_NOT_INITIALIZED = -34
  }

  var billingClient: BillingClient? = null
  /**
   * breathSubscription and subscription below both read and write this same field, so setting any
   * one of the three replaces the value seen by all of them.
   */
  var billingJob: CallbackRegistry.Subscription? = null
  var breathSubscription: CallbackRegistry.Subscription?
    get() = billingJob
    set(value) { billingJob = value }
  var subscription: CallbackRegistry.Subscription?
    get() = billingJob
    set(value) { billingJob = value }
  /**
   * Incremented before each scheduled retry and reset to 0 whenever a result is not retried,
   * including a successful connection, since OK is not in the retriable list.
   */
  var retryAttempt = 0

  private fun maybeRetryBillingServiceConnectionAsync(
    result: ReconnectionResult,
    onReconnectionResult: (ReconnectionResult) -> Unit
  ) {
    logger.debug { "maybeRetryBillingServiceConnectionAsync - result = $result" }

    val retriableResponseCodes = listOf(
      BillingClient.BillingResponseCode.SERVICE_DISCONNECTED,
      BillingClient.BillingResponseCode.NETWORK_ERROR,
      BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE,
      BillingClient.BillingResponseCode.ERROR,
      BILLING_SERVICE_DISCONNECTED,
    )

    val isRetriableResponseCode = retriableResponseCodes.contains(result.statusCode)
    val canRetry = retryAttempt < MAX_RETRY_ATTEMPTS

    when {
      isRetriableResponseCode && canRetry -> {
        retryAttempt++
        CoroutineScope(ioDispatcher).launch {
          // The delay is 1000 ms times 2 to the power retryAttempt + 1: after the increment
          // retryAttempt is 1, 2 or 3, giving 4 s, 8 s and 16 s.
          delay(1000L * (2 shl retryAttempt))

          // The retry's outcome reaches only onReconnectionResult, because the original reconnect
          // call has already resumed.
          reconnect(onReconnectionResult)
        }
      }
      else -> {
        logger.warn { "maybeRetryBillingServiceConnectionAsync - giving up" }
        retryAttempt = 0
      }
    }
  }

  override fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) {
    CoroutineScope(ioDispatcher).launch {
      listener.onPurchasesUpdated(result, purchases)
    }
  }

  /**
   * Tries the id as a consumable first and only then as an auto-renewable subscription; null if
   * neither query returns a match.
   */
  @Throws(BillingException::class)
  suspend fun findProductDetails(id: String): ProductDetails? {
    val consumables =
      queryProductDetails(listOf(TypedId(id, BillingProductType.CONSUMABLE)))
    if (consumables.isNotEmpty()) return consumables.first()
    val subscriptions =
      queryProductDetails(listOf(TypedId(id, BillingProductType.AUTO_RENEWABLE)))
    return subscriptions.firstOrNull()
  }

  @Throws(BillingException::class)
  suspend fun launchPurchaseFlow(activity: Activity, product: InAppProduct): BillingResult {
    val productDetailsList: List<ProductDetails> = queryProductDetails(listOf(product))
    val productDetails: ProductDetails = productDetailsList.firstOrNull()
      ?: throw BillingException("Product not found")

    val productDetailsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder()
      .setProductDetails(productDetails)
    // An offer token is applied only to auto-renewable products and is ignored for other types.
    if (product.type == BillingProductType.AUTO_RENEWABLE) {
      product.offerToken?.let {
        productDetailsBuilder.setOfferToken(it)
      }
    }
    val productDetailsParamsList = listOf(
      productDetailsBuilder.build()
    )
    val billingFlowParams = BillingFlowParams.newBuilder()
      .setProductDetailsParamsList(productDetailsParamsList)
      .build()

    val billingResult = billingClient?.launchBillingFlow(activity, billingFlowParams)
    // A null result can only come from billingClient being null.
    return billingResult ?: throw BillingException("Client not initialized")
  }

  suspend fun startConnection(onReconnectionResult: (ReconnectionResult) -> Unit) = reconnect(onReconnectionResult)

  /**
   * Suspends until the first connection outcome, which is also passed to onReconnectionResult
   * together with any later outcomes from disconnects and scheduled retries.
   */
  suspend fun reconnect(
    onReconnectionResult: (ReconnectionResult) -> Unit
  ): ReconnectionResult = suspendCancellableCoroutine { continuation ->
    logger.debug { "reconnect - attempt = $retryAttempt" }

    val client = billingClient
    if (client == null) {
      continuation.resume(
        ReconnectionResult(
          ConnectionState.ON_CONNECTION_FAILED,
          CLIENT_NOT_INITIALIZED,
          "Client not initialized"
        )
      )
    } else {
      client.startConnection(
        object : BillingClientStateListener {
          override fun onBillingServiceDisconnected() {
            logger.debug { "startConnection - onBillingServiceDisconnected" }

            val result = ReconnectionResult(
              ConnectionState.ON_CONNECTION_FAILED,
              BILLING_SERVICE_DISCONNECTED,
              "Billing service disconnected"
            )

            // A disconnect can arrive after setup has already resumed the continuation, so the
            // check below prevents a second resume.
            maybeRetryBillingServiceConnectionAsync(result, onReconnectionResult)
            onReconnectionResult(result)

            if (continuation.isCompleted.not()) {
              continuation.resume(result)
            }
          }

          override fun onBillingSetupFinished(result: BillingResult) {
            logger.debug { "reconnect - onBillingSetupFinished = $result" }

            // Any code other than OK counts as a failure; whether it is retried depends only on
            // the retriable list.
            val connectionState = when (result.responseCode) {
              BillingClient.BillingResponseCode.OK -> ConnectionState.ON_CONNECTED
              else -> ConnectionState.ON_CONNECTION_FAILED
            }

            val reconnectionResult =
              ReconnectionResult(connectionState, result.responseCode, result.debugMessage)

            onReconnectionResult(reconnectionResult)
            maybeRetryBillingServiceConnectionAsync(
              reconnectionResult,
              onReconnectionResult
            )
            continuation.resume(reconnectionResult)
          }
        }
      )
    }
  }

  @Throws(BillingException::class)
  suspend fun queryProductDetails(typedIds: List<TypedId>): List<ProductDetails> =
    suspendCancellableCoroutine { continuation ->
      val queryProducts = typedIds.map {
        QueryProductDetailsParams.Product.newBuilder()
          .setProductId(it.id)
          .setProductType(it.type.toApiName())
          .build()
      }
      val queryProductDetailsParams =
        QueryProductDetailsParams.newBuilder()
          .setProductList(queryProducts)
          .build()

      // The id-to-params mapping above runs before this check, so a null client still fails only
      // after building the request.
      val client = billingClient
      if (client == null) {
        continuation.resumeWithException(BillingException("Client not initialized"))
      } else {
        client.queryProductDetailsAsync(
          queryProductDetailsParams,
          ProductDetailsCallback(continuation, typedIds)
        )
      }
    }

  /**
   * Resumes with the returned details whose productId matches a requested id, matching on id only
   * and not on type, and does so regardless of billingResult's response code.
   */
  class ProductDetailsCallback(
    private val continuation: CancellableContinuation<List<ProductDetails>>,
    private val typedIds: List<TypedId>
  ) : ProductDetailsResponseListener {
    override fun onProductDetailsResponse(
      billingResult: BillingResult,
      productDetailsList: List<ProductDetails>
    ) {
      val products = mutableListOf<ProductDetails>()
      productDetailsList.forEach { productDetails ->
        if (typedIds.any { typedId -> typedId.id == productDetails.productId }) {
          products.add(productDetails)
        }
      }
      continuation.resume(products)
    }
  }
}
