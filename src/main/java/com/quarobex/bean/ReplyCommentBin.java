package com.quarobex.bean;

/*{"result":1,"msg":"回复成功"}
{"result":0,"msg":"回复失败"}*/
/*
{"data":
  {"limit":20,
   "totalCount":0,
   "postList":[
  {"commentGuid":"ef6c3b0c6dad242f1a37037d54919c5d",
  "commentContent":"1221111111",
  "commentTime":"2015-8-17 9:37:42",
  "commentator":"5001"},
  
  {"commentGuid":"2a3165b78afdf0437bf3438cd33e7fc8|ba6b19c050ab53883a52b5cae44d739c|37EFA019DC5A1483",
  "replyCommentatorName":"备选供应商_20151110",
  "commentContent":"lalalalal",
  "commentTime":"2015-11-13 17:28:16",
  "commentator":"37EFA019DC5A1483",
  "commentatorName":"DEV供应商20151019001"},
  
  {"commentGuid":"2a3165b78afdf0437bf3438cd33e7fc8|cd9ba5e475d70e7f45a8c0b94ae5462c|37EFA019DC5A1483",  //回复内容=原功能，主评论内容=原评论，评论人=原评论人
  "replyCommentatorName":"备选供应商_20151110",                                                          //回复评论人=原功能，评论人名称=原评论人名称
  "commentContent":"111111111111",
  "commentTime":"2015-11-13 17:28:24",
  "commentator":"37EFA019DC5A1483",
  "commentatorName":"DEV供应商20151019001"}],"
  start":0},
  "result":0}*/
public class ReplyCommentBin {
}
