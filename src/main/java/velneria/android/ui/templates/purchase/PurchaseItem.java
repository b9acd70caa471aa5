/*
 * An immutable, serializable snapshot of one buy response. It copies the request and response
 * headers and the purchase fields from a Types.ModelBuy. It also lifts the error code and
 * description out of the response header, so callers can branch on errorCode and keep the item in
 * a Bundle across recreation.
 */
package velneria.android.ui.templates.purchase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.connectivitylayer.Types;

public class PurchaseItem implements Serializable
{
  @Nullable public final Types.RequestHeader requestHeader;
  @Nullable public final Types.ResponseHeader responseHeader;

  @Nullable public final String purchaseID; // Уникальный идентификатор покупки/предоставления
  public final int issueID; // для покупки отдельного номера
  public final int publishingID;  // для повторной подписки на изданиие
  @Nullable public final String duration; // demo если открывается демо выпуск. Если выпуск продается по подписке, здесь может быть значение последней доступной даты
  @Nullable public final String message;

  public final int errorCode;
  @Nullable public final String errorMessage;

  public PurchaseItem(Types.RequestHeader requestHeader, Types.ResponseHeader responseHeader, String purchaseID, int issueID, int publishingID, String duration,String message)
  {
    this.requestHeader = requestHeader;
    this.responseHeader = responseHeader;
    this.purchaseID = purchaseID;
    this.issueID = issueID;
    this.publishingID = publishingID;
    this.duration = duration;
    this.message = message;
    // The constructor dereferences responseHeader here, so callers must pass a non-null header
    // even though the field itself allows null.
    this.errorCode = responseHeader.getErrorCode();
    this.errorMessage = responseHeader.getErrorDescription();
  }

  @Nonnull public static PurchaseItem create(Types.ModelBuy item)
  {
    return new PurchaseItem(item.getRequestHeader(),item.getResponseHeader(),item.getPurchaseID(),item.getIssueID(),item.getPublishingID(),item.getDuration(),item.getMessage());
  }

  @Nonnull public static List<PurchaseItem> createList(@Nonnull List<Types.ModelBuy> data)
  {
    // The list is presized to the input and keeps its order one to one; an empty input gives an
    // empty list.
    List<PurchaseItem> result = new ArrayList<PurchaseItem>(data.size());
    for (Types.ModelBuy itm:data)
      result.add(PurchaseItem.create(itm));
    return result;
  }
}
