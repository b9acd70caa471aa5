package velneria.android.ui.templates.purchase;

import java.io.Serializable;

import javax.annotation.Nonnull;

/**
 * Parameters of one buy request. It is serializable so PurchaseWaitDialog can keep it in its
 * arguments and saved state.
 */
public class PurchaseRequestData implements Serializable
{
  @Nonnull public final String purchaseID; // Уникальный идентификатор покупки/предоставления
  public final int issueID; // для покупки отдельного номера
  public final int publishingID;  // для повторной подписки на изданиие
  @Nonnull public final String duration; // demo если открывается демо выпуск. Если выпуск продается по подписке, здесь может быть значение последней доступной даты

  /**
   * purchaseID is kept as given. PurchaseReceiver lower-cases it only when sending.
   */
  public PurchaseRequestData(@Nonnull String purchaseID,int issueID,int publishingID,@Nonnull String duration)
  {
    this.purchaseID = purchaseID;
    this.issueID = issueID;
    this.publishingID = publishingID;
    this.duration = duration;
  }
}
