package com.fenvivia.app.bean.base;

import java.util.List;

/**
 * One page of a paged list; callers read only the rows in result.
 */
public class BasePageBean<T> {
    private List<T> result;

    public List<T> getResult() {
        return result;
    }

    public void setResult(List<T> result) {
        this.result = result;
    }
}
