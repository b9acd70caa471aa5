package velneria.android.ui.templates.context;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Интерфейс менеджера контекстного меню
 *
 */
public interface IKomContextManager {

	/**
	 * Values are parceled by constant name in ParcelableKomContextType, so renaming or removing a
	 * constant makes restoring a saved value fail.
	 */
	enum KomContextType {
		NEWS, DOCUMENTS, FAVORITES_NEWS, FAVORITES_DOCUMENTS, SEARCH, UNSPECIFIED
	}

    /**
	 * Установка текущего типа контекстного меню
	 * @param contextType новый тип
	 * @param tag новый тэг
	 * @param contextOptions опции отображения контекстного меню
	 */
	void setContextType(@Nonnull KomContextType contextType, @Nonnull String tag, @Nullable KomContextOptions contextOptions);
	
	/**
	 * Получить значение текущего типа контекстного меню
	 * @return тип контекстного меню
	 */
	@Nonnull KomContextType getContextType();
	
	/**
	 * Получить View текущего контекстного меню
	 * @return View контекстного меню
	 */
	@Nullable
	View getKomContextView();
	
	/**
	 * Метод для поиска и привязки к лэйауту контекстного меню страницы.
	 * @param viewId id требуемого контекстного меню
	 */
	void updateViewId(int viewId, int actionBarHeight);
	
	/**
	 * Переместить контекстное меню за пределы видимого участка экрана (сдвинуть вниз)
	 */
	void setContextOffscreen();
	
	/**
	 * Показать контекстное меню
	 */
	void showContext(int menuHeightDp);
	
	/**
	 * Скрыть контекстное меню
	 */
	void hideContext();

	/**
	 * Получить последние сохраненные опции контекстного меню
	 * @return объект KomContextOptions с последним сохраненым состоянием контекстного меню
	 */
	@Nullable
	KomContextOptions getLastContextOptions();

	interface IKomContextOptionsHolder {
		void applyOptions(@Nonnull KomContextOptions options);

		@Nonnull
		KomContextOptions createOptions();
	}

	/**
	 * Класс для хранения состояния фрагмента, с которым связано контекстное меню
	 */
	final class KomContextOptions implements Parcelable {
		public final int topViewPosition;
		public final int firstVisibleItemPosition;

		public static final String NO_ID = "-1";
		/**
		 * Stays NO_ID until setSelectedItemId is called; the last visible position likewise starts
		 * at 0 and the flag at false.
		 */
		private String mSelectedItemId = NO_ID;
		private boolean mIsOffSelectedDocument;
		private int mLastVisiblePosition;

		public KomContextOptions(int topViewPosition, int firstVisibleItemPosition) {
			this.topViewPosition = topViewPosition;
			this.firstVisibleItemPosition = firstVisibleItemPosition;
		}

		public String getSelectedItemId() {
			return mSelectedItemId;
		}

		public void setSelectedItemId(String selectedItemId) {
			mSelectedItemId = selectedItemId;
		}

		public boolean isOffSelectedDocument() {
			return mIsOffSelectedDocument;
		}

		public void setOffSelectedDocument(boolean offSelectedDocument) {
			mIsOffSelectedDocument = offSelectedDocument;
		}

		public void setLastVisiblePosition(int last) {
			mLastVisiblePosition = last;
		}

		public int getLastVisiblePosition() {
			return mLastVisiblePosition;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * The write order must match the read order in the Parcel constructor field for field;
		 * changing one side only shifts every later value.
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(this.topViewPosition);
			dest.writeInt(this.firstVisibleItemPosition);
			dest.writeString(this.mSelectedItemId);
			// The boolean goes out as a byte, 1 for true and 0 for false; reading treats any
			// nonzero byte as true.
			dest.writeByte(mIsOffSelectedDocument ? (byte) 1 : (byte) 0);
			dest.writeInt(this.mLastVisiblePosition);
		}

		private KomContextOptions(Parcel in) {
			this.topViewPosition = in.readInt();
			this.firstVisibleItemPosition = in.readInt();
			this.mSelectedItemId = in.readString();
			this.mIsOffSelectedDocument = in.readByte() != 0;
			this.mLastVisiblePosition = in.readInt();
		}

		public static final Parcelable.Creator<KomContextOptions> CREATOR = new Parcelable.Creator<KomContextOptions>() {
			public KomContextOptions createFromParcel(Parcel source) {
				return new KomContextOptions(source);
			}

			public KomContextOptions[] newArray(int size) {
				return new KomContextOptions[size];
			}
		};
	}

	/**
	 * Wraps a context type with its register key so the pair can be stored in a Parcel; the type
	 * is kept as its constant name.
	 */
	final class ParcelableKomContextType implements Parcelable {
		private final String registerKey;
		private final String type;

		public ParcelableKomContextType(@Nonnull String registerKey, KomContextType type) {
			this.registerKey = registerKey;
			this.type = type.toString();
		}

		public String getRegisterKey() {
			return registerKey;
		}

		public KomContextType type() {
			// valueOf throws IllegalArgumentException when the stored name matches no constant,
			// and NullPointerException when it is null.
			return KomContextType.valueOf(type);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(this.registerKey);
			dest.writeString(this.type);
		}

		private ParcelableKomContextType(Parcel in) {
			this.registerKey = in.readString();
			this.type = in.readString();
		}

		public static final Parcelable.Creator<ParcelableKomContextType> CREATOR = new Parcelable.Creator<ParcelableKomContextType>() {
			public ParcelableKomContextType createFromParcel(Parcel source) {
				return new ParcelableKomContextType(source);
			}

			public ParcelableKomContextType[] newArray(int size) {
				return new ParcelableKomContextType[size];
			}
		};
	}
}
