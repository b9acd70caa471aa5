package velneria.android.ui.templates.context;

import javax.annotation.Nonnull;

/**
 * Интерфейс для объекта, умеющего предоставлять KomContextManager
 *
 */
public interface IKomContextProvider {
	
	/**
	 * Получить текущий активный KomContextManager
	 * @return менеджер контекстного меню
	 */
	@Nonnull
	IKomContextManager getKomContextManager();

}
