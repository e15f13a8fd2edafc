/*
 * Looks up products by EAN over HTTP on a background executor and hands the result to a callback
 * on the main thread. findByEan first fetches the list of matches, then requests each match's full
 * record by its did one after another, and gathers the records that parse. Both requests share one
 * OkHttpClient, and the two Moshi adapters are built once in the constructor. Each completed
 * lookup posts either the gathered list or null through the handler.
 */
package eu.calnevex.android.getake.bg;

import android.os.Handler;
import android.util.Log;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import eu.calnevex.android.web.vo.ResourceDTO;
import eu.calnevex.android.web.vo.ResourcesDTO;
import eu.calnevex.foodguard.web.vo.dto.ProductDTO;
import eu.calnevex.moshi.BigDecimalAdapter;
import eu.calnevex.moshi.DateJsonAdapter;
import eu.calnevex.moshi.LocaleAdapter;
import eu.calnevex.moshi.NutriScoreCalculatorServiceAdapter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ProductRepository {

    private final OkHttpClient client;

    /**
     * The added adapters cover dates, locales, BigDecimal and the NutriScore type that the product
     * DTOs contain.
     */
    private final Moshi moshi;

    private final JsonAdapter<ResourcesDTO<ProductDTO>> productResponseAdapter;

    private final JsonAdapter<ResourceDTO<ProductDTO>> productDetailResponseAdapter;

    private final Handler mainThreadHandler;

    private final ProductResultCallback callback;

    /**
     * Runs all network work, because Android throws NetworkOnMainThreadException for blocking
     * requests on the main thread.
     */
    private final ExecutorService executorService;

    public ProductRepository(final ExecutorService executorService, final Handler mainThreadHandler, final ProductResultCallback callback) {

        this.client = new OkHttpClient();

        this.moshi = new Moshi.Builder()
                .add(new DateJsonAdapter())
                .add(new LocaleAdapter())
                .add(new BigDecimalAdapter())
                .add(new NutriScoreCalculatorServiceAdapter())
                .build();
        // Generic type arguments are erased at runtime, so the full ResourcesDTO<ProductDTO> type
        // is built explicitly to let Moshi know what the elements are.
        final Type responseType = Types.newParameterizedType(ResourcesDTO.class, ProductDTO.class);
        this.productResponseAdapter = moshi.adapter(responseType);

        final Type responseDetailType = Types.newParameterizedType(ResourceDTO.class, ProductDTO.class);
        this.productDetailResponseAdapter = moshi.adapter(responseDetailType);

        this.callback = callback;
        this.executorService = executorService;
        this.mainThreadHandler = mainThreadHandler;
    }

    /**
     * Returns at once, and the result arrives later through the callback. The ean is appended to
     * the URL path as given, without encoding.
     */
    public void findByEan(final String ean) {
        executorService.execute(() -> {
            final String url = "https://www.product-api.example/api/product/ean/" + ean;

            final Request request = new Request.Builder()
                    .header("User-Agent", "Getake 2.0.0 (33)")
                    .url(url)
                    .build();
            // try-with-resources closes the response. A non-2xx status is turned into an
            // IOException and handled by the outer catch blocks.
            try (final Response response = client.newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("Unexpected code " + response);
                }
                // The body is decoded with the platform default charset.
                final String responseBody = response.body().source().readString(Charset.defaultCharset());
                try {
                    final ResourcesDTO<ProductDTO> productsDto = productResponseAdapter.fromJson(responseBody);
                    // A null result or an empty match list skips the detail lookups and ends in
                    // the null callback.
                    if (productsDto != null && productsDto.getData().size() > 0) {

                        // Sized for the number of matches, but it can end up shorter. For example,
                        // 3 matches with 1 failed detail request give 2 products.
                        final List<ProductDTO> products = new ArrayList<>(productsDto.getData().size());

                        // Load the full details for each product found for the EAN; failed lookups are skipped
                        productsDto.getData().forEach(productDTO -> {
                            // The detail requests run one at a time on the same worker thread, so
                            // N matches cost N+1 round trips.
                            String detailUrl = "https://www.product-api.example/api/product/" + productDTO.getDid();
                            final Request requestDetails = new Request.Builder()
                                    .header("User-Agent", "Getake 2.0.0 (33)")
                                    .url(detailUrl)
                                    .build();
                            try (final Response responseDetails = client.newCall(requestDetails).execute()) {
                                if (!responseDetails.isSuccessful()) {
                                    throw new IOException("Unexpected code " + responseDetails);
                                }
                                final String detailResponseBody = responseDetails.body().source().readString(Charset.defaultCharset());
                                final ResourceDTO<ProductDTO> productDetailsDto = productDetailResponseAdapter.fromJson(detailResponseBody);
                                if (productDetailsDto != null && productDetailsDto.getData() != null) {
                                    products.add(productDetailsDto.getData());
                                }
                            } catch (IOException e) {
                                // Only this product is dropped and the loop goes on with the next
                                // one.
                                Log.e("LW", "Error in product details", e);
                            }
                        });
                        // Returning here keeps the null callback below from also firing. When every
                        // detail lookup failed, nothing was found and the null callback reports it.
                        if (!products.isEmpty()) {
                            mainThreadHandler.post(() -> callback.result(products));
                            return;
                        }
                    }
                } catch (Exception e) {
                    // Any parse or runtime failure from the list or the detail loop logs the raw
                    // body and falls through to the null callback.
                    Log.e("LW", responseBody);
                }
            } catch (final SocketTimeoutException e) {
                // This catch has to come before the IOException catch. SocketTimeoutException is a
                // subclass of it, so the reverse order would not compile.
                Log.e("LW", "Socket timeout in getWarnings", e);
            } catch (final IOException e) {
                Log.e("LW", "Error in getWarnings", e);
            }
            // Reached for a failed request, for no matches and for matches without any loaded
            // details.
            mainThreadHandler.post(() -> callback.result(null));

        });
    }

    /**
     * Callers get null when nothing was found or the request failed, so implementations have to
     * handle null as well as a list.
     */
    public interface ProductResultCallback {
        void result(List<ProductDTO> products);
    }
}
