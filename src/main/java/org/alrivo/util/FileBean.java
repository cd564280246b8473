/*
 * Serializable holder for a file difference: three lists of added, removed and changed entries
 * plus one difference-file string. The setters store the given references without copying, and the
 * getters return them as stored.
 */
package org.alrivo.util;

import java.io.Serializable;
import java.util.List;

public class FileBean implements Serializable {
public List<String> add;//新增文件
public List<String>  remove; //删除的文件
public List<String>  change;//修改了的文件
public String zipdiffer;//差异文件
public List<String> getAdd() {
return add;
}
public void setAdd(List<String> add) {
this.add = add;
}
public List<String> getRemove() {
return remove;
}
public void setRemove(List<String> remove) {
this.remove = remove;
}
public List<String> getChange() {
return change;
}
public void setChange(List<String> change) {
this.change = change;
}
public String getZipdiffer() {
return zipdiffer;
}
public void setZipdiffer(String zipdiffer) {
this.zipdiffer = zipdiffer;
}

}
