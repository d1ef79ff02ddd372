/*
 * The welcome ad: a countdown and a picture list, with setters for the deserializer. Every file
 * helper derives its paths through getPicPath, so isDown, deleteFiles and the downloader agree on
 * where each picture lives. equals lets a banner loaded from storage be compared with a newly
 * fetched one, field by field, with the pictures compared in order.
 */
package com.iflytek.smartcity.model;

import com.iflytek.framebase.utils.ScFileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 启动页广告：图片列表与倒计时秒数。以 JSON 保存（Gson），下次启动与新取到的比较（equals）；
 * 图片由 DownloadService 下载到 ScFileUtil.createDownloadDir(name + ".png")。
 */
public class WelcomeBanner {
    private int waitTime;
    private List<Pic> picList;

    public int getWaitTime() {
        return waitTime;
    }

    public void setWaitTime(int waitTime) {
        this.waitTime = waitTime;
    }

    public List<Pic> getPicList() {
        return picList;
    }

    public void setPicList(List<Pic> picList) {
        this.picList = picList;
    }

    /**
     * 各图片的本地文件路径，即 DownloadService 写入的位置。
     */
    public List<String> getPicPath() {
        // Builds a new list on each call; a null picList gives an empty list, never null.
        List<String> paths = new ArrayList<>();
        if (picList != null) {
            for (Pic pic : picList) {
                // The path depends only on the name: two pictures with the same name share one
                // file, and a null name becomes "null.png".
                paths.add(ScFileUtil.createDownloadDir(pic.getName() + ".png"));
            }
        }
        return paths;
    }

    /**
     * 是否所有图片都已下载（文件存在且非空）；没有图片时为 false。
     */
    public boolean isDown() {
        List<String> paths = getPicPath();
        // An empty or null picture list reports false, so a banner with no pictures never counts
        // as ready.
        if (paths.isEmpty()) {
            return false;
        }
        for (String path : paths) {
            File file = new File(path);
            // A zero-length file counts as not downloaded, the same as a missing one.
            if (!file.isFile() || file.length() <= 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * 删除各图片的本地文件。
     */
    public void deleteFiles() {
        for (String path : getPicPath()) {
            File file = new File(path);
            if (file.exists()) {
                // The result of delete is ignored; a file that stays behind may later make isDown
                // report true again.
                file.delete();
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        WelcomeBanner that = (WelcomeBanner) o;
        // List equality compares the pictures one by one in order, so the same pictures in another
        // order are not equal; two null lists are equal.
        return waitTime == that.waitTime && Objects.equals(picList, that.picList);
    }

    @Override
    public int hashCode() {
        // Built from the same fields as equals, so equal banners have the same hash.
        return Objects.hash(waitTime, picList);
    }

    /**
     * 一张广告图，字段名即接口返回的 JSON 键。
     */
    public static class Pic {
        private String id;
        private String name;
        private String photoUrl;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPhotoUrl() {
            return photoUrl;
        }

        public void setPhotoUrl(String photoUrl) {
            this.photoUrl = photoUrl;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            Pic pic = (Pic) o;
            // All three fields count, so a changed photoUrl under the same name makes the pictures
            // different.
            return Objects.equals(id, pic.id) && Objects.equals(name, pic.name)
                    && Objects.equals(photoUrl, pic.photoUrl);
        }

        @Override
        public int hashCode() {
            return Objects.hash(id, name, photoUrl);
        }
    }
}
