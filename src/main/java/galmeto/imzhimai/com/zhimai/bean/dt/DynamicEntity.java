/*
 * Empty class: no fields, methods or constructors beyond the default.
 */
package galmeto.imzhimai.com.zhimai.bean.dt;

public class DynamicEntity {
}
