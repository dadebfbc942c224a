package galmeto.imzhimai.com.zhimai.bean.dt;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

/**
 * 公司实体
 */
@AVClassName("Company")
public class dCompanyEntity extends AVObject {
}
