/*
 * Loads the rubricator node list through the business layer and hands it on as RubricatorItem
 * objects. As a CleverReceiver for ModelRubricator responses, it sends the rubricator request and
 * treats a response as loaded only when its header shows no error and it holds at least one node.
 * On success it translates the nodes and passes them, with the server's stat page, in a
 * RubricatorModel to the success handler. Failures become a text message for the optional error
 * handler.
 */
package velneria.android.ui.modelmanagers.init;

import java.io.IOException;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.connectivitylayer.Connectivity;
import velneria.android.ui.connectivitylayer.Types;
import velneria.android.ui.helpers.ResponseHeaderHelper;
import velneria.android.ui.modelmanagers.CleverReceiver;
import velneria.android.ui.modelmanagers.IPageConnectivity;
import velneria.android.ui.viewcontrollers.drawer.model.NodesToRubricatorItemTranslator;

import org.omich.velo.handlers.INistener;

import timber.log.Timber;

public class RubricatorReceiver extends CleverReceiver<Types.ModelRubricator> {

    /**
     * This is the result given to the success handler: the translated items plus the stat page
     * value taken from the server info of the same response.
     */
    public static final class RubricatorModel {
        @Nonnull
        public final List<RubricatorItem> nodes;
        public final int statPage;

        public RubricatorModel(@Nonnull List<RubricatorItem> nodes, int statPage) {
            this.nodes = nodes;
            this.statPage = statPage;
        }
    }

    @Nonnull
    private INistener<RubricatorModel> mSuccessHandler;
    @Nullable
    private INistener<String> mErrorHandler;

    public RubricatorReceiver(IPageConnectivity pageConnectivity,
                              @Nonnull INistener<RubricatorModel> successHandler,
                              @Nullable INistener<String> errorHandler) {
        super(pageConnectivity, true);
        mSuccessHandler = successHandler;
        mErrorHandler = errorHandler;
    }

    @Override
    protected boolean isDataLoaded(@Nonnull Types.ModelRubricator response) {
        Timber.d("RubricatorReceiver.isDataLoaded()");

        // All four conditions must hold: a header with no error as ResponseHeaderHelper judges it,
        // the nodes field present and non-null, and a node count above zero. A response with zero
        // nodes therefore does not count as loaded.
        return ResponseHeaderHelper.noErrorHeader(response.getResponseHeader()) &&
                response.hasNodes() &&
                response.getNodes() != null &&
                response.getNodes().getNodesCount() > 0;
    }

    @Override
    protected void loadDataFromBl(@Nonnull Connectivity connectivity, boolean fromCache) throws IOException {
        Timber.d("RubricatorReceiver.loadDataFromBL(" + (fromCache ? "cache" : "intenret") + ")");
        connectivity.sendRequestGetRubricator(fromCache);
    }

    @Nonnull
    @Override
    protected Connectivity.ConnectivityListenerType getListenerType() {
        return Connectivity.ConnectivityListenerType.ListenerForModelRubricator;
    }

    @Override
    protected void handleData(@Nonnull Types.ModelRubricator response) {
        Timber.d("RubricatorReceiver.handleData()");

        // getNodes(), getTechnik() and getServerInfo() are chained without null checks.
        // isDataLoaded is where the nodes are tested, and the stat page comes from the same nodes
        // object.
        mSuccessHandler.handle(new RubricatorModel(NodesToRubricatorItemTranslator.createList(response.getNodes().getNodesList()),
                response.getNodes().getTechnik().getServerInfo().getStatPage()));
    }

    @Override
    protected void handleUnsubscribed() { }

    @Override
    protected void handleError(@Nullable Types.ModelRubricator response) {
        // Same mapping as BusinessLogicInitReceiver.handleError: a null response or header gives
        // "Error description was null", and empty text gives "Error description was empty".
        final Types.ResponseHeader header = response == null ? null : response.getResponseHeader();
        String errorDescription = header == null ? null : header.getErrorDescription();
        if (errorDescription == null) {
            errorDescription = "Error description was null";
        } else {
            if (errorDescription.length() == 0) {
                errorDescription = "Error description was empty";
            }
        }

        Timber.i("Handling error: " + errorDescription);
        if (mErrorHandler != null) {
            mErrorHandler.handle(errorDescription);
        }
    }
}
