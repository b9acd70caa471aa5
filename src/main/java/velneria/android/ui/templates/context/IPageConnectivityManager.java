package velneria.android.ui.templates.context;

/**
 * Интерфейс менеджера подключений страницы
 */
public interface IPageConnectivityManager {
	
	/**
	 * Начать работу
	 */
	void start();
	
	/**
	 * Остановить работу
	 */
	void stop();

	/**
	 *	Сбросить состояние
	 */
	void reset();

}
