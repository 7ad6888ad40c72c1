package pr.lanrivio.torrentsearch2.utils;

/** Type of two fields of the result screens that nothing reads (the screens load through their own loaders). */
public class ResultsLoader {
}
