/*
 * Ad service type with no members beyond the native-ad contract.
 */
package ru.velneza.common.ad

interface AdfoxService: NativeAdfoxService {

}
