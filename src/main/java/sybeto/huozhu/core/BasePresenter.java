package sybeto.huozhu.core;

/**
 * Presenter of a BaseActivity, given by initPresenter. A screen without one returns null.
 */
public interface BasePresenter {
}
