/*
 * Ad receiver that starts from cached data. It fixes the request type to CacheData and the base
 * class's last constructor flag to false, and on each load chooses cache or server by the
 * fromCache flag.
 */
package velneria.android.ui.templates.ads;

import java.io.IOException;

import javax.annotation.Nonnull;

import velneria.android.ui.connectivitylayer.Connectivity;
import velneria.android.ui.connectivitylayer.Types;
import velneria.android.ui.modelmanagers.IPageConnectivity;

/**
 * Получатель баннера, по умолчанию запрашивающий данные из кэша.
 */
public class RollAdForViewReceiver extends AdForViewReceiver {

  public RollAdForViewReceiver(@Nonnull IPageConnectivity pageConnectivity, int incrementalId,
                               boolean isFromStartNode, int statBolckId,
                               @Nonnull AdForViewReceiver.IAdForViewHandler handler) {
    super(pageConnectivity, incrementalId, AdForViewModel.RequestType.CacheData, isFromStartNode, statBolckId,
          handler, false);
  }

  @Override
  protected void loadDataFromBl(@Nonnull Connectivity connectivity,
                                boolean fromCache) throws IOException {
    // Maps by name: the chosen RequestType's toString must match a Types.AdForViewRequestType
    // constant, or valueOf throws IllegalArgumentException.
    final Types.AdForViewRequestType requestType =
        Types.AdForViewRequestType.valueOf(fromCache ? AdForViewModel.RequestType.CacheData.toString() :
                                                       AdForViewModel.RequestType.ServerData.toString());
    // The request carries the view id, type, start-node flag and target id held by the base
    // receiver.
    connectivity.sendRequestAdForView(getViewId(), requestType, isFromStartNode(), getTargetId());
  }
}
