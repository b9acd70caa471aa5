package net.dorrara.mediatagsdk.net;

/**
 * Состояние сети: true, если есть подключение
 */
public class InetModel {
    public boolean state;
}
